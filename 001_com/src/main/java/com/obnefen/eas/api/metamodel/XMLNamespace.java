package com.obnefen.eas.api.metamodel;

public interface XMLNamespace extends ModelElement {

	public String getPrefix();

	public String getURI();

	public void setPrefix(String name);

	public void setURI(String name);
}
