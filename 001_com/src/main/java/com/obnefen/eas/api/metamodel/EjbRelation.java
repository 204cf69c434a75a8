package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.cmp.RelationRep;

/**
 * The ejb relation element of the deployment model.
 */
public interface EjbRelation extends Namespace {

	public EjbRelationshipRole[] getEjbRelationshipRoles();

	public RelationRep getRepresentation();
}
