package com.obnefen.eas.api.metamodel;

public interface SecurityConstraint extends Namespace {

	public AuthConstraint getAuthConstraint();

	public String getDisplayName();

	public String getTransportGuarantee();

	public WebResourceCollection[] getWebResourceCollections();

	public void setDisplayName(String name);

	public void setTransportGuarantee(String name);
}
