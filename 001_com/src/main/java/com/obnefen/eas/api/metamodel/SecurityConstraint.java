package com.obnefen.eas.api.metamodel;

public interface SecurityConstraint extends com.obnefen.eas.api.metamodel.Namespace {
	public java.lang.Object getAuthConstraint();
	public java.lang.String getDisplayName();
	public java.lang.Object getTransportGuarantee();
	public com.obnefen.eas.api.metamodel.WebResourceCollection[] getWebResourceCollections();
	public void setDisplayName(java.lang.String name);
	public void setTransportGuarantee(java.lang.Object value);
}
