/*
 * Holds the deployment model of a web application module. Scalar settings such as display name,
 * session timeout, context root and login configuration live in fields. Servlet mappings, filters,
 * parameters, references, roles and tag libraries are model elements kept by the base class and
 * fetched with type or name predicates. initComponents must run before component lookups: it
 * installs each web service through the configured installer, then indexes web components by name.
 * Error pages are found by status code or by exception class. The JSP property group mapper is
 * built lazily and dropped whenever an element is added or removed.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.container.WebServiceInstaller;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.Filter;
import com.obnefen.eas.api.metamodel.FilterMapping;
import com.obnefen.eas.api.metamodel.JSPPropertyGroup;
import com.obnefen.eas.api.metamodel.JavaCompEntriesHolder;
import com.obnefen.eas.api.metamodel.MessageDestinationReference;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.Parameter;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.SecurityConstraint;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.ServletMapper;
import com.obnefen.eas.api.metamodel.ServletMapping;
import com.obnefen.eas.api.metamodel.TagLibrary;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebComponent;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.api.metamodel.WebServiceReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public class pb extends J2EEModuleBase implements WebApplication, JavaCompEntriesHolder {
	private static final Category log = Category.getInstance(pb.class.getName());

	/**
	 * One comparator is shared by the exceptionPageMap of every instance, so each map orders its
	 * Class keys the same way.
	 */
	private static Comparator exceptionComparator;

	static {
		// Orders exception classes: a superclass sorts after its subclasses, otherwise by class name.
		exceptionComparator = new Comparator() {
			// Example: compare(IOException.class, FileNotFoundException.class) returns 1 because
			// IOException is assignable from its subclass, so IOException is placed after it; for
			// java.io.IOException against java.lang.RuntimeException the names decide and the
			// result is negative.
			public int compare(Object a, Object b) {
				// The same Class object yields 0 here, which is what lets TreeMap.get find an
				// exact key in getErrorPageMapping.
				if (a == b) {
					return 0; // Identical
				}

				Class ac = (Class) a;
				Class bc = (Class) b;

				// Match a superclass
				if (ac.isAssignableFrom(bc)) {
					return 1;
				}

				return ac.getName().compareTo(bc.getName());
			}
		};
	}

	protected String displayName;
	/**
	 * Default used until setSessionTimeout is called; the unit is not set by this class.
	 */
	protected int sessionTimeout = 60;
	protected File repositoryDir;

	/**
	 * Stored as normalised by setContextRoot: empty, or a leading slash and no trailing slash.
	 */
	protected String contextRoot;

	protected Map tagLibMap = new HashMap();

	protected WebApplication.TagLibLoader tagLibLoader;

	protected Map errorCodePageMap = new HashMap();

	/**
	 * Keys are exception Class objects and values page paths; getErrorPageMapping scans the keys
	 * in comparator order and takes the first assignable one.
	 */
	protected TreeMap exceptionPageMap = new TreeMap(exceptionComparator);
	protected Map mimeMap = new HashMap();

	protected boolean distributable;

	protected ArrayList welcomeFiles = new ArrayList();

	protected ArrayList listenerClasses = new ArrayList();

	protected ArrayList filterMappings = new ArrayList();

	protected String authMethod;
	protected String realmName;
	protected String formLoginPage;
	protected String formErrorPage;

	protected ArrayList endpointNames = new ArrayList();
	protected boolean persistentSessions = false;

	protected Map localeEncodingMap = new HashMap();

	/**
	 * Stays null until initComponents runs, so getComponent and getComponents throw
	 * NullPointerException if called earlier.
	 */
	protected Map name2component;

	protected WebServiceInstaller webServiceInstaller;

	/**
	 * Cache for getJspPropertyGroupsMap; null means it must be rebuilt from the current elements.
	 */
	protected ServletMapper jspPropertyGroupsMap;

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setRepositoryDir(File repositoryDir) {
		this.repositoryDir = repositoryDir;
	}

	public File getRepositoryDir() {
		return repositoryDir;
	}

	/**
	 * Examples: "/" becomes "", "app" becomes "/app", "/app/" becomes "/app", and "app/" becomes
	 * "/app/" then "/app". Turning "/" into "" first keeps the empty root from gaining a slash. A
	 * null value is stored unchanged.
	 */
	public void setContextRoot(String contextRoot) {
		if (contextRoot != null) {
			if ("/".equals(contextRoot)) {
				contextRoot = "";
			}

			if (contextRoot.length() > 0 && !contextRoot.startsWith("/")) {
				contextRoot = "/" + contextRoot;
			}

			if (contextRoot.endsWith("/")) {
				// Drop last slash, the context root should always be prefixed with a slash.
				contextRoot = contextRoot.substring(0, contextRoot.length() - 1);
			}
		}

		this.contextRoot = contextRoot;
	}

	public String getContextRoot() {
		return contextRoot;
	}

	public void setWebServiceInstaller(WebServiceInstaller webServiceInstaller) {
		this.webServiceInstaller = webServiceInstaller;
	}

	public WebServiceInstaller getWebServiceInstaller() {
		return webServiceInstaller;
	}

	/**
	 * Web services are installed before components are indexed. name2component is created anew on
	 * each call, so a second call rebuilds the index from the current elements. The installer must
	 * already be set if any WebService element exists.
	 */
	protected void initComponents(String containerType) {
		WebService[] services = (WebService[]) selectModelElements(new TypePredicate(WebService.class), new WebService[0]);
		for (int i = 0; i < services.length; i++) {
			addWebService(services[i], containerType);
		}

		name2component = new HashMap();

		WebComponent[] components = (WebComponent[]) selectModelElements(new TypePredicate(WebComponent.class), new WebComponent[0]);
		for (int i = 0; i < components.length; i++) {
			addWebComponentClass(components[i]);
		}
	}

	synchronized protected void addWebService(WebService ws, String containerType) {
		getWebServiceInstaller().installWebService(ws, containerType);
	}

	/**
	 * Also makes this application the owner of the component; a later component with the same name
	 * replaces the earlier entry.
	 */
	synchronized protected void addWebComponentClass(WebComponent component) {
		component.setOwner(this);
		name2component.put(component.getName(), component);
	}

	public WebComponent getComponent(String name) {
		return (WebComponent) name2component.get(name);
	}

	public WebComponent[] getComponents() {
		// The order follows the HashMap and is not the order in which components were added.
		WebComponent[] answer = new WebComponent[name2component.size()];
		name2component.values().toArray(answer);
		return answer;
	}

	public void setTagLibLoader(WebApplication.TagLibLoader loader) {
		this.tagLibLoader = loader;
	}

	public WebApplication.TagLibLoader getTagLibLoader() {
		return tagLibLoader;
	}

	public TagLibrary[] getTagLibraries() {
		return (TagLibrary[]) selectModelElements(new TypePredicate(TagLibrary.class), new TagLibrary[0]);
	}

	public void setTagLibMap(Map tagLibMap) {
		this.tagLibMap = tagLibMap;
	}

	public Map getTagLibMap() {
		return tagLibMap;
	}

	/**
	 * Resolves in this order: strip a urn:jsptld: or urn:jsptagdir: prefix; return an entry of
	 * tagLibMap; accept the URI as a location only for .tld, .jar or /WEB-INF/tags; reuse an
	 * existing TagLibrary whose location matches; else ask tagLibLoader, which must then be set.
	 * Null means not found or ambiguous.
	 */
	public synchronized TagLibrary getTagLibrary(String targetUri, String referringPath) {
		String uri;

		// Remove prefix
		if (targetUri.startsWith("urn:jsptld:")) {
			uri = targetUri.substring("urn:jsptld:".length());
		} else if (targetUri.startsWith("urn:jsptagdir:")) {
			uri = targetUri.substring("urn:jsptagdir:".length());
		} else {
			uri = targetUri;
		}

		// First check mapped URIs to obtain library location.
		final TagLibrary mapped = (TagLibrary) tagLibMap.get(uri);
		if (mapped != null) {
			if (log.isDebugEnabled()) {
				log.debug("Found mapped tag library for uri " + targetUri + ": " + mapped);
			}
			return mapped;
		}

		// Can the URI be used as a location.
		if (targetUri.endsWith(".tld") || targetUri.endsWith(".jar") || uri.startsWith("/WEB-INF/tags")) {
			// Example: "/WEB-INF/a.tld" becomes "WEB-INF/a.tld"; with referringPath
			// "/jsp/page.jsp", "lib.tld" becomes "/jsp/lib.tld"; a referringPath with no slash
			// gives "/lib.tld".
			if (uri.startsWith("/")) {
				uri = uri.substring(1);
			} else {
				// Construct absolute path if relative.
				String prefix = "";
				final int index = referringPath.lastIndexOf("/");
				if (index >= 0) {
					prefix = referringPath.substring(0, index);
				}

				uri = prefix + "/" + uri;
			}
		} else {
			log.error("No mapping or direct reference found for taglib URI \"" + targetUri + "\"");
			return null;
		}

		// Now check if we already have the tag library by the specified uri as the location.

		if (log.isDebugEnabled()) {
			log.debug("Will load tag library " + uri);
		}

		// The anonymous Predicate below can only capture a final local, so the resolved URI is
		// copied here.
		final String finalUri = uri;

		// Can be checked for by location
		TagLibrary had = (TagLibrary) selectModelElement(new Predicate() {
			public boolean eval(Object p) {
				if (p instanceof TagLibrary && finalUri.equals(((TagLibrary) p).getLocation())) {
					return true;
				}
				return false;
			}

			public Class baseType() {
				return TagLibrary.class;
			}
		});

		// See if we already have it.
		if (had != null) {
			return had;
		}

		// Load using loader
		TagLibrary[] cnt = tagLibLoader.load(this, getRootDir(), uri, true);

		if (cnt == null || cnt.length == 0) {
			log.error("Could not load tag library " + uri);
			return null;
		}

		// More than one library for a location is refused instead of picking one.
		if (cnt.length > 1) {
			log.error("Ambigous taglib uri: " + uri);
			return null;
		}

		return cnt[0];
	}

	public void setInitParameter(String name, String value) {
	}

	public String getInitParameter(String name) {
		return null;
	}

	public Enumeration getInitParameterNames() {
		return null;
	}

	/**
	 * Replaces every Parameter element; each remove and add also clears the JSP property group
	 * cache.
	 */
	public void setContextParams(Parameter[] contextParams) {
		Parameter[] args = (Parameter[]) selectModelElements(new TypePredicate(Parameter.class), new Parameter[0]);
		for (int i = 0; i < args.length; i++) {
			removeModelElement(args[i]);
		}

		for (int i = 0; i < contextParams.length; i++) {
			addModelElement(contextParams[i]);
		}
	}

	public Parameter[] getContextParams() {
		return (Parameter[]) selectModelElements(new TypePredicate(Parameter.class), new Parameter[0]);
	}

	public SecurityRole getSecurityRole(String name) {
		return (SecurityRole) selectModelElement(new NameTypePredicate(name, SecurityRole.class));
	}

	public SecurityRole[] getSecurityRoles() {
		return (SecurityRole[]) selectModelElements(new TypePredicate(SecurityRole.class), new SecurityRole[0]);
	}

	public SecurityConstraint[] getSecurityConstraints() {
		return (SecurityConstraint[]) selectModelElements(new TypePredicate(SecurityConstraint.class), new SecurityConstraint[0]);
	}

	public ServletMapping[] getServletMappings() {
		return (ServletMapping[]) selectModelElements(new TypePredicate(ServletMapping.class), new ServletMapping[0]);
	}

	public WebService[] getWebServices() {
		return (WebService[]) selectModelElements(new TypePredicate(WebService.class), new WebService[0]);
	}

	public void addWebServiceReference(WebServiceReference wsref) {
		// A null reference is ignored rather than stored.
		if (wsref != null) {
			addModelElement(wsref);
		}
	}

	public WebServiceReference[] getWebServiceReferences() {
		return (WebServiceReference[]) selectModelElements(new TypePredicate(WebServiceReference.class), new WebServiceReference[0]);
	}

	/**
	 * The application itself is visited before its child elements.
	 */
	public void accept(MetaModelVisitor v) {
		v.visit(this);

		visitChildren(v);
	}

	public EjbReference[] getEjbReferences() {
		return (EjbReference[]) selectModelElements(new TypePredicate(EjbReference.class), new EjbReference[0]);
	}

	public ResourceReference[] getResourceReferences() {
		return (ResourceReference[]) selectModelElements(new TypePredicate(ResourceReference.class), new ResourceReference[0]);
	}

	public EnvironmentEntry[] getEnvironmentEntries() {
		return (EnvironmentEntry[]) selectModelElements(new TypePredicate(EnvironmentEntry.class), new EnvironmentEntry[0]);
	}

	public void addErrorPageMapping(Object spec, String file) {
		// Integer specs are treated as HTTP status codes; every other spec goes to the
		// class-ordered exception map.
		if (spec instanceof Integer) {
			errorCodePageMap.put(spec, file);
		} else {
			exceptionPageMap.put(spec, file);
		}
	}

	/**
	 * @param spec An Integer or Class object;
	 */
	public String getErrorPageMapping(Object spec) {
		// Example: with IOException mapped to "/io.jsp", a FileNotFoundException spec finds no
		// exact key, then the scan finds IOException assignable from it and returns "/io.jsp". A
		// spec that is neither Integer nor Class throws IllegalArgumentException.
		if (spec instanceof Integer) {
			return (String) errorCodePageMap.get(spec);
		} else if (spec instanceof Class) {
			// Try an exact mapping first.
			String answer = (String) exceptionPageMap.get(spec);

			if (answer != null) {
				log.debug("found exact map: " + spec + " -> " + answer);
				return answer;
			}

			Iterator i = exceptionPageMap.keySet().iterator();
			Class nextClass;

			while (i.hasNext()) {
				nextClass = (Class) i.next();

				// The scan follows the comparator order, so where several keys are assignable, the
				// one that sorts first decides.
				if (nextClass.isAssignableFrom((Class) spec)) {
					// The first match is the best.
					answer = (String) exceptionPageMap.get(nextClass);

					log.debug("found indirect map: " + spec + " -> " + answer);

					return answer;
				}
			}

			log.debug("found no map for: " + spec);

			return null;
		} else {
			throw new IllegalArgumentException("must be Class or Integer");
		}
	}

	public Map getErrorCodePageMap() {
		return errorCodePageMap;
	}

	public void setErrorCodePageMap(Map map) {
		this.errorCodePageMap = map;
	}

	public Map getExceptionPageMap() {
		// Returns an unsorted copy, so changes to the result do not reach this application;
		// getErrorCodePageMap, by contrast, returns the live map.
		Map answer = new HashMap();
		answer.putAll(this.exceptionPageMap);

		return answer;
	}

	public void setExceptionPageMap(Map map) {
		// Entries are copied into the existing map, not the field replaced, so the exception
		// comparator stays in force.
		exceptionPageMap.clear();
		exceptionPageMap.putAll(map);
	}

	public void addMimeMapping(String extension, String type) {
		mimeMap.put(extension, type);
	}

	public String getMimeMapping(String extension) {
		return (String) mimeMap.get(extension);
	}

	public void setMimeMap(Map mimeMap) {
		this.mimeMap = mimeMap;
	}

	public Map getMimeMap() {
		return mimeMap;
	}

	public void setDistributable(boolean distributable) {
		this.distributable = distributable;
	}

	public boolean getDistributable() {
		return distributable;
	}

	public void addWelcomeFile(String file) {
		welcomeFiles.add(file);
	}

	public void setWelcomeFiles(String[] files) {
		// The list is cleared first, so the given array replaces all earlier welcome files in its
		// order.
		welcomeFiles.clear();

		for (int i = 0; i < files.length; i++) {
			addWelcomeFile(files[i]);
		}
	}

	public String[] getWelcomeFiles() {
		String[] cnt = new String[welcomeFiles.size()];
		welcomeFiles.toArray(cnt);

		return cnt;
	}

	public void removeWelcomeFile(String file) {
		// Only the first equal entry is removed, per ArrayList.remove(Object).
		welcomeFiles.remove(file);
	}

	public void addListenerClass(Class cl) {
		listenerClasses.add(cl);
	}

	public void setListenerClasses(Class[] cl) {
		for (int i = 0; i < cl.length; i++) {
			addListenerClass(cl[i]);
		}
	}

	public void removeListenerClass(Class cl) {
		listenerClasses.remove(cl);
	}

	public Class[] getListenerClasses() {
		Class[] cnt = new Class[listenerClasses.size()];
		listenerClasses.toArray(cnt);

		return cnt;
	}

	public void addFilterMapping(FilterMapping spec) {
		// Kept in the list to preserve insertion order for getFilterMappings, and added as a model
		// element too, which clears the JSP property group cache.
		filterMappings.add(spec);

		addModelElement(spec);
	}

	public void setFilterMappings(FilterMapping[] fcs) {
		for (int i = 0; i < fcs.length; i++) {
			addFilterMapping(fcs[i]);
		}
	}

	public FilterMapping[] getFilterMappings() {
		FilterMapping[] cnt = new FilterMapping[filterMappings.size()];
		filterMappings.toArray(cnt);

		return cnt;
	}

	public Filter[] getFilters() {
		return (Filter[]) selectModelElements(new TypePredicate(Filter.class), new Filter[0]);
	}

	public void setAuthMethod(String authMethod) {
		this.authMethod = authMethod;
	}

	public String getAuthMethod() {
		return authMethod;
	}

	public void setRealmName(String realmName) {
		this.realmName = realmName;
	}

	public String getRealmName() {
		return realmName;
	}

	public void setFormLoginPage(String formLoginPage) {
		this.formLoginPage = formLoginPage;
	}

	public String getFormLoginPage() {
		return formLoginPage;
	}

	public void setFormErrorPage(String formErrorPage) {
		this.formErrorPage = formErrorPage;
	}

	public String getFormErrorPage() {
		return formErrorPage;
	}

	public void addEndpointName(String endpointName) {
		endpointNames.add(endpointName);
	}

	public void removeEndPointName(String endpointName) {
		endpointNames.remove(endpointName);
	}

	public void setEndpointNames(String[] endpointNames) {
		for (int i = 0; i < endpointNames.length; i++) {
			addEndpointName(endpointNames[i]);
		}
	}

	public String[] getEndpointNames() {
		String[] cnt = new String[endpointNames.size()];
		endpointNames.toArray(cnt);

		return cnt;
	}

	public void setPersistentSessions(boolean persistentSessions) {
		this.persistentSessions = persistentSessions;
	}

	public boolean isPersistentSessions() {
		return persistentSessions;
	}

	public void addLocaleEncodingMapping(String locale, String encoding) {
		localeEncodingMap.put(locale, encoding);
	}

	public String getLocaleEncodingMapping(String locale) {
		return (String) localeEncodingMap.get(locale);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////

	public void sendError(Throwable e, HttpServletRequest req, HttpServletResponse res) throws IOException {
	}

	public String getArchivePostfix() {
		return ".war";
	}

	public String toString() {
		// Uses the deployed application name when no name is set.
		return (getName() == null) ? getDeployedAppName() : getName();
	}

	public void setLocaleEncodingMap(Map localeEncodingMap) {
		this.localeEncodingMap = localeEncodingMap;
	}

	public Map getLocaleEncodingMap() {
		return localeEncodingMap;
	}

	public void addModelElement(ModelElement e) {
		// The cache is cleared before the base class changes the element set, so the next
		// getJspPropertyGroupsMap reflects this element.
		jspPropertyGroupsMap = null;
		super.addModelElement(e);
	}

	public void removeModelElement(ModelElement e) {
		jspPropertyGroupsMap = null;
		super.removeModelElement(e);
	}

	/**
	 * Built on first use after any element change: each JSP property group is registered under its
	 * own URL pattern, and later calls return the same mapper until it is cleared.
	 */
	public ServletMapper getJspPropertyGroupsMap() {
		if (jspPropertyGroupsMap == null) {
			jspPropertyGroupsMap = new DefaultServletMapper();

			JSPPropertyGroup[] groups = (JSPPropertyGroup[]) selectModelElements(new TypePredicate(
					JSPPropertyGroup.class), new JSPPropertyGroup[0]);

			for (int i = 0; i < groups.length; i++) {
				jspPropertyGroupsMap.addMapping(groups[i].getURLPattern(), groups[i]);
			}
		}

		return jspPropertyGroupsMap;
	}

	public WebService findWebService(String name) {
		WebService[] hit = (WebService[]) selectModelElements(new NameTypePredicate(name, WebService.class), new WebService[0]);

		// Zero matches, or more than one web service with this name, both give null.
		if (hit.length == 1) {
			return hit[0];
		} else {
			return null;
		}
	}

	public MessageDestinationReference[] getMessageDestinationReferences() {
		// Collected by type from the model elements, like the other reference getters.
		return (MessageDestinationReference[]) selectModelElements(new TypePredicate(MessageDestinationReference.class),
				new MessageDestinationReference[0]);
	}
}
