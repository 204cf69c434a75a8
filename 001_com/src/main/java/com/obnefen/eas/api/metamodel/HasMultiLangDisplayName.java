package com.obnefen.eas.api.metamodel;

public interface HasMultiLangDisplayName {
	public void setDisplayName(java.lang.String name, java.lang.String name2);
}
