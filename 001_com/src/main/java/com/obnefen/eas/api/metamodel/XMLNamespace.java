package com.obnefen.eas.api.metamodel;

public interface XMLNamespace extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getPrefix();
	public java.lang.String getURI();
	public void setPrefix(java.lang.String name);
	public void setURI(java.lang.String name);
}
