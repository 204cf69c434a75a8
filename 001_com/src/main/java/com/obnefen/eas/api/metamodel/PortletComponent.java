package com.obnefen.eas.api.metamodel;

public interface PortletComponent extends WebComponent, HasMultiLangDisplayName {

	public void addSupportedLocale(String name);

	public void addSupportedMimeType(String name);

	public void addSupportedMode(String name);

	public void addSupportedProcessingEvent(String name);

	public void addSupportedPublishingEvent(String name);

	public void addSupportedSharedRenderParameter(String name);

	public void setExpirationCache(long value);

	public void setKeywords(String name);

	public void setPortletClass(Class aClass);

	public void setResourceBundleName(String name);

	public void setScope(String name);

	public void setShortTitle(String name);

	public void setTitle(String name);

	public void setValidatorClass(Class aClass);
}
