package com.obnefen.eas.api.metamodel;

/**
 * The security permission element of the deployment model.
 */
public interface SecurityPermission extends ModelElement {

	public void setSpec(String value);

	public String getSpec();
}
