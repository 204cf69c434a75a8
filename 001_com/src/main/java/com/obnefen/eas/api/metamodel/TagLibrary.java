/*
 * Declares a tag library as a namespace. It holds a URI and location, a JSP version, a display
 * name and icons, and a validator. Listener classes are added one at a time and read back as an
 * array.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The tag library element of the deployment model.
 */
public interface TagLibrary extends Namespace {

	public void addListenerClass(Class listenerClass);

	public String getDisplayName();

	public String getJSPVersion();

	public String getLargeIcon();

	public Class[] getListenerClasses();

	public String getLocation();

	public String getSmallIcon();

	public String getURI();

	public TagValidator getValidator();

	public void setDisplayName(String displayName);

	public void setJSPVersion(String jspVersion);

	public void setLargeIcon(String largeIcon);

	public void setLocation(String location);

	public void setSmallIcon(String smallIcon);

	public void setTagLibraryVersion(String tagLibraryVersion);

	public void setURI(String uri);
}
