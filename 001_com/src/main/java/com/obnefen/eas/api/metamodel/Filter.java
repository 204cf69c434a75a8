package com.obnefen.eas.api.metamodel;

public interface Filter extends com.obnefen.eas.api.metamodel.Namespace {
	public java.lang.Class getFilterClass();
	public void setDisplayName(java.lang.String name);
	public void setFilterClass(java.lang.Class aClass);
	public void setIcon(java.lang.String name);
}
