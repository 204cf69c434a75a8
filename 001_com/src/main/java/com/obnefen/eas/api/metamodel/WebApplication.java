package com.obnefen.eas.api.metamodel;

public interface WebApplication extends com.obnefen.eas.api.metamodel.J2EEModule {
	public void addEndpointName(java.lang.String name);
	public void addErrorPageMapping(java.lang.Object value, java.lang.String name);
	public void addFilterMapping(com.obnefen.eas.api.metamodel.FilterMapping filterMapping);
	public void addListenerClass(java.lang.Class aClass);
	public void addLocaleEncodingMapping(java.lang.String name, java.lang.String name2);
	public void addMimeMapping(java.lang.String name, java.lang.String name2);
	public void addWebServiceReference(com.obnefen.eas.api.metamodel.WebServiceReference webServiceReference);
	public void addWelcomeFile(java.lang.String name);
	public com.obnefen.eas.api.metamodel.WebService findWebService(java.lang.String name);
	public java.lang.String getAuthMethod();
	public java.lang.ClassLoader getClassLoader();
	public com.obnefen.eas.api.metamodel.WebComponent[] getComponents();
	public java.lang.String getContextRoot();
	public boolean getDistributable();
	public java.lang.String[] getEndpointNames();
	public java.util.Map getErrorCodePageMap();
	public java.util.Map getExceptionPageMap();
	public com.obnefen.eas.api.metamodel.Filter[] getFilters();
	public java.lang.String getFormErrorPage();
	public java.lang.String getFormLoginPage();
	public com.obnefen.eas.api.metamodel.ServletMapper getJspPropertyGroupsMap();
	public java.lang.Class[] getListenerClasses();
	public java.lang.String getLocaleEncodingMapping(java.lang.String name);
	public java.util.Map getMimeMap();
	public java.lang.String getRealmName();
	public java.io.File getRepositoryDir();
	public com.obnefen.eas.api.metamodel.SecurityConstraint[] getSecurityConstraints();
	public com.obnefen.eas.api.metamodel.SecurityRole getSecurityRole(java.lang.String name);
	public com.obnefen.eas.api.metamodel.SecurityRole[] getSecurityRoles();
	public com.obnefen.eas.api.metamodel.ServletMapping[] getServletMappings();
	public int getSessionTimeout();
	public WebApplication.TagLibLoader getTagLibLoader();
	public java.util.Map getTagLibMap();
	public com.obnefen.eas.api.metamodel.TagLibrary getTagLibrary(java.lang.String name, java.lang.String name2);
	public com.obnefen.eas.api.metamodel.WebServiceReference[] getWebServiceReferences();
	public java.lang.String[] getWelcomeFiles();
	public void sendError(java.lang.Throwable throwable, javax.servlet.http.HttpServletRequest httpServletRequest, javax.servlet.http.HttpServletResponse httpServletResponse);
	public void setAuthMethod(java.lang.String name);
	public void setContextRoot(java.lang.String name);
	public void setDistributable(boolean flag);
	public void setEndpointNames(java.lang.String[] names);
	public void setFormErrorPage(java.lang.String name);
	public void setFormLoginPage(java.lang.String name);
	public void setPersistentSessions(boolean flag);
	public void setRealmName(java.lang.String name);
	public void setSessionTimeout(int value);
	public void setTagLibLoader(WebApplication.TagLibLoader tagLibLoader);
	public void setWebServiceInstaller(com.obnefen.eas.api.container.WebServiceInstaller webServiceInstaller);

	/**
	 * Loads the tag libraries a web application refers to.
	 */
	public static interface TagLibLoader {
		public TagLibrary[] load(WebApplication webApplication, com.obnefen.util.dir.DirHandle rootDir, String taglibLocation, boolean validating);
	}
}
