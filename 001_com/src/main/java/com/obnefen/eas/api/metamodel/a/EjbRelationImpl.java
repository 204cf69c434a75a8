/*
 * A relation element with no fields of its own. Its roles and its representation are both selected
 * from its children by type, and a visitor sees the relation before those children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.cmp.RelationRep;
import com.obnefen.eas.api.metamodel.EjbRelation;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.TypePredicate;

/**
 * Default implementation of EjbRelation.
 */
public class EjbRelationImpl extends b implements EjbRelation {

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public EjbRelationshipRole[] getEjbRelationshipRoles() {
		// Returns every child of the role type, so the count is whatever roles were added.
		return (EjbRelationshipRole[]) selectModelElements(new TypePredicate(EjbRelationshipRole.class), new EjbRelationshipRole[0]);
	}

	public RelationRep getRepresentation() {
		return (RelationRep) selectModelElement(new TypePredicate(RelationRep.class));
	}
}
