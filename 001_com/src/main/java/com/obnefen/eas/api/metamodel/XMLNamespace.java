package com.obnefen.eas.api.metamodel;

/**
 * The xml namespace element of the deployment model.
 */
public interface XMLNamespace extends ModelElement {

	public String getPrefix();

	public String getURI();

	public void setPrefix(String value);

	public void setURI(String value);
}
