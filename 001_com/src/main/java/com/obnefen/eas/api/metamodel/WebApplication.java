/*
 * Declares the web application module and what a container needs from it. List-like settings are
 * built with add methods and read back as arrays or maps. These include endpoint names, welcome
 * files, listener classes, filter mappings, MIME and locale-encoding mappings, error pages and web
 * service references. Scalar settings use setters, among them the context root, session timeout,
 * distributable and persistent-session flags, and the authentication method, realm and form login
 * pages.
 */
package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.container.WebServiceInstaller;
import com.obnefen.util.dir.DirHandle;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The web application element of the deployment model.
 */
public interface WebApplication extends J2EEModule, JavaCompEntriesHolder {

	public void addEndpointName(String endpointName);

	/**
	 * The error-page key is typed as Object; error pages are read back through two separate maps,
	 * getErrorCodePageMap and getExceptionPageMap.
	 */
	public void addErrorPageMapping(Object spec, String file);

	public void addFilterMapping(FilterMapping spec);

	public void addListenerClass(Class cl);

	public void addLocaleEncodingMapping(String locale, String encoding);

	public void addMimeMapping(String extension, String type);

	public void addWebServiceReference(WebServiceReference wsref);

	public void addWelcomeFile(String file);

	public WebService findWebService(String name);

	public String getAuthMethod();

	public ClassLoader getClassLoader();

	public WebComponent[] getComponents();

	public String getContextRoot();

	public boolean getDistributable();

	public String[] getEndpointNames();

	public Map getErrorCodePageMap();

	public Map getExceptionPageMap();

	public Filter[] getFilters();

	public String getFormErrorPage();

	public String getFormLoginPage();

	/**
	 * JSP property groups are looked up through a ServletMapper. They therefore follow the same
	 * exact, longest-prefix, extension and default pattern order as servlet mappings, and the
	 * result's value is null when no group matches.
	 */
	public ServletMapper getJspPropertyGroupsMap();

	public Class[] getListenerClasses();

	public String getLocaleEncodingMapping(String locale);

	public Map getMimeMap();

	public String getRealmName();

	public File getRepositoryDir();

	public SecurityConstraint[] getSecurityConstraints();

	public SecurityRole getSecurityRole(String name);

	public SecurityRole[] getSecurityRoles();

	public ServletMapping[] getServletMappings();

	public int getSessionTimeout();

	public WebApplication.TagLibLoader getTagLibLoader();

	public Map getTagLibMap();

	public TagLibrary getTagLibrary(String targetUri, String referringPath);

	public String[] getWelcomeFiles();

	public void sendError(Throwable e, HttpServletRequest req, HttpServletResponse res) throws IOException;

	public void setAuthMethod(String authMethod);

	public void setContextRoot(String contextRoot);

	public void setDistributable(boolean distributable);

	public void setEndpointNames(String[] endpointNames);

	public void setFormErrorPage(String formErrorPage);

	public void setFormLoginPage(String formLoginPage);

	public void setPersistentSessions(boolean persistentSessions);

	public void setRealmName(String realmName);

	public void setSessionTimeout(int sessionTimeout);

	public void setTagLibLoader(WebApplication.TagLibLoader loader);

	public void setWebServiceInstaller(WebServiceInstaller webServiceInstaller);

	/**
	 * Loads the tag libraries a web application refers to.
	 */
	public static interface TagLibLoader {
		/**
		 * Takes the application, its root directory handle, a taglib location and a validation
		 * flag, and returns the tag libraries loaded from there as an array.
		 */
		public TagLibrary[] load(WebApplication webApplication, DirHandle rootDir, String taglibLocation, boolean validating);
	}
}
