package com.obnefen.eas.api.metamodel;

public interface HasMultiLangDisplayName {

	public String getDisplayName(String lang);

	public void setDisplayName(String lang, String displayName);
}
