package com.obnefen.eas.api.metamodel;

public interface EjbRelation extends com.obnefen.eas.api.metamodel.Namespace {
	public com.obnefen.eas.api.metamodel.EjbRelation getEjbRelationshipRoles();
	public com.obnefen.eas.api.cmp.RelationRep getRepresentation();
}
