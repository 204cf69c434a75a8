/*
 * Declares a portlet component, a web component with multi-language display names. Supported
 * locales, MIME types, modes, processing and publishing events and shared render parameters are
 * added one string at a time. The portlet and validator classes, titles, keywords, scope, resource
 * bundle and expiration cache time are set directly.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The portlet component element of the deployment model.
 */
public interface PortletComponent extends WebComponent, HasMultiLangDisplayName {

	public void addSupportedLocale(String locale);

	public void addSupportedMimeType(String mimetype);

	public void addSupportedMode(String mode);

	public void addSupportedProcessingEvent(String event);

	public void addSupportedPublishingEvent(String event);

	public void addSupportedSharedRenderParameter(String parameter);

	public void setExpirationCache(long time);

	public void setKeywords(String keywords);

	public void setPortletClass(Class clazz);

	public void setResourceBundleName(String name);

	public void setScope(String scope);

	public void setShortTitle(String short_title);

	public void setTitle(String title);

	public void setValidatorClass(Class clazz);
}
