package com.obnefen.eas.api.metamodel.a;

public class SecurityConstraintImpl extends com.obnefen.eas.api.metamodel.a.b implements com.obnefen.eas.api.metamodel.SecurityConstraint {
	protected java.lang.Object authConstraint;
	protected java.lang.String displayName;
	protected java.lang.Object transportGuarantee;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
	public java.lang.Object getAuthConstraint() {
		return authConstraint;
	}
	public java.lang.String getDisplayName() {
		return displayName;
	}
	public java.lang.Object getTransportGuarantee() {
		return transportGuarantee;
	}
	public com.obnefen.eas.api.metamodel.WebResourceCollection[] getWebResourceCollections() {
		return (com.obnefen.eas.api.metamodel.WebResourceCollection[]) selectModelElements(new com.obnefen.eas.api.metamodel.TypePredicate(com.obnefen.eas.api.metamodel.WebResourceCollection.class), new com.obnefen.eas.api.metamodel.WebResourceCollection[0]);
	}
	public void setDisplayName(java.lang.String value) {
		this.displayName = value;
	}
	public void setTransportGuarantee(java.lang.Object value) {
		this.transportGuarantee = value;
	}
}
