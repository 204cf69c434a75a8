package com.obnefen.eas.api.metamodel;

/**
 * The security constraint element of the deployment model.
 */
public interface SecurityConstraint extends Namespace {

	public AuthConstraint getAuthConstraint();

	public String getDisplayName();

	public String getTransportGuarantee();

	public WebResourceCollection[] getWebResourceCollections();

	public void setDisplayName(String value);

	public void setTransportGuarantee(String value);
}
