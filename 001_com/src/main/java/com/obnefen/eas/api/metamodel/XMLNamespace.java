package com.obnefen.eas.api.metamodel;

public interface XMLNamespace extends com.obnefen.eas.api.metamodel.ModelElement {
	public void getPrefix();
	public void getURI();
	public void setPrefix(java.lang.String name);
	public void setURI(java.lang.String name);
}
