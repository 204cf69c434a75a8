package com.obnefen.eas.api.metamodel;

public interface PortletComponent extends com.obnefen.eas.api.metamodel.WebComponent, com.obnefen.eas.api.metamodel.HasMultiLangDisplayName {
	public void addSupportedLocale(java.lang.String name);
	public void addSupportedMimeType(java.lang.String name);
	public void addSupportedMode(java.lang.String name);
	public void addSupportedProcessingEvent(java.lang.String name);
	public void addSupportedPublishingEvent(java.lang.String name);
	public void addSupportedSharedRenderParameter(java.lang.String name);
	public void setExpirationCache(long value);
	public void setKeywords(java.lang.String name);
	public void setPortletClass(java.lang.Class aClass);
	public void setResourceBundleName(java.lang.String name);
	public void setScope(java.lang.String name);
	public void setShortTitle(java.lang.String name);
	public void setTitle(java.lang.String name);
	public void setValidatorClass(java.lang.Class aClass);
}
