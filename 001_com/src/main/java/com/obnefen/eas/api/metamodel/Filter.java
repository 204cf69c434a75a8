package com.obnefen.eas.api.metamodel;

public interface Filter extends Namespace {

	public Class getFilterClass();

	public void setDisplayName(String name);

	public void setFilterClass(Class aClass);

	public void setIcon(String name);
}
