package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.cmp.RelationRep;

public interface EjbRelation extends Namespace {

	public EjbRelationshipRole[] getEjbRelationshipRoles();

	public RelationRep getRepresentation();
}
