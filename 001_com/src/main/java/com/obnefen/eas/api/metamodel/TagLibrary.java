package com.obnefen.eas.api.metamodel;

public interface TagLibrary extends com.obnefen.eas.api.metamodel.Namespace {
	public void addListenerClass(java.lang.Class aClass);
	public java.lang.String getDisplayName();
	public java.lang.String getJSPVersion();
	public java.lang.String getLargeIcon();
	public java.lang.Class[] getListenerClasses();
	public java.lang.String getLocation();
	public java.lang.String getSmallIcon();
	public java.lang.String getURI();
	public com.obnefen.eas.api.metamodel.TagValidator getValidator();
	public void setDisplayName(java.lang.String name);
	public void setJSPVersion(java.lang.String name);
	public void setLargeIcon(java.lang.String name);
	public void setLocation(java.lang.String name);
	public void setSmallIcon(java.lang.String name);
	public void setTagLibraryVersion(java.lang.String name);
	public void setURI(java.lang.String name);
}
