package com.obnefen.eas.api.metamodel.a;

public class EjbRelationImpl extends com.obnefen.eas.api.metamodel.a.b implements com.obnefen.eas.api.metamodel.EjbRelation {
	protected com.obnefen.eas.api.metamodel.EjbRelation ejbRelationshipRoles;
	protected com.obnefen.eas.api.cmp.RelationRep representation;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
	public com.obnefen.eas.api.metamodel.EjbRelation getEjbRelationshipRoles() {
		return ejbRelationshipRoles;
	}
	public com.obnefen.eas.api.cmp.RelationRep getRepresentation() {
		return representation;
	}
}
