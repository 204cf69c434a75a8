package com.obnefen.eas.api.metamodel;

/**
 * The has multi lang display name element of the deployment model.
 */
public interface HasMultiLangDisplayName {

	public String getDisplayName(String lang);

	public void setDisplayName(String lang, String displayName);
}
