package com.obnefen.eas.api.metamodel;

/**
 * The portlet component element of the deployment model.
 */
public interface PortletComponent extends WebComponent, HasMultiLangDisplayName {

	public void addSupportedLocale(String supportedLocale);

	public void addSupportedMimeType(String supportedMimeType);

	public void addSupportedMode(String supportedMode);

	public void addSupportedProcessingEvent(String supportedProcessingEvent);

	public void addSupportedPublishingEvent(String supportedPublishingEvent);

	public void addSupportedSharedRenderParameter(String supportedSharedRenderParameter);

	public void setExpirationCache(long expirationCache);

	public void setKeywords(String keywords);

	public void setPortletClass(Class portletClass);

	public void setResourceBundleName(String resourceBundleName);

	public void setScope(String scope);

	public void setShortTitle(String shortTitle);

	public void setTitle(String title);

	public void setValidatorClass(Class validatorClass);
}
