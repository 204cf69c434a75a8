/*
 * Turns a web-application model into a DOM tree shaped like a web.xml deployment descriptor. dump
 * checks that the module is a WebApplication, creates the inherited document and hands it to
 * handleWebApplication, which builds the web-app root and calls one handler per section in a fixed
 * order. Handlers either read arrays and maps straight from the model or query it through
 * selectModelElements with a type or custom predicate. Text children are written through the
 * inherited appendPCData and appendPCDataOpt helpers. The static Class fields are shared by all
 * instances and filled lazily the first time each model type is needed.
 */
package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.AuthConstraint;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.Filter;
import com.obnefen.eas.api.metamodel.FilterMapping;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.JSPComponent;
import com.obnefen.eas.api.metamodel.Parameter;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.SecurityConstraint;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.ServletComponent;
import com.obnefen.eas.api.metamodel.ServletMapping;
import com.obnefen.eas.api.metamodel.TagLibrary;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebResourceCollection;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WarModelDumper extends ModelDumper {
    /**
     * Cached Class objects for the metamodel types, each resolved once by name through
     * Class.forName and then reused by every later lookup; a null field simply means that type has
     * not been looked up yet.
     */
    static Class                 webApplicationClass;
    static Class                 resourceReferenceClass;
    static Class                 environmentEntryClass;
    static Class                 ejbReferenceClass;
    static Class                 parameterClass;
    static Class                 filterMappingClass;
    static Class                 servletComponentClass;
    static Class                 jspComponentClass;
    static Class                 servletMappingClass;
    static Class                 securityConstraintClass;
    static Class                 securityRoleClass;

    /**
     * Validates the argument and fills the inherited doc field; a non-WebApplication module raises
     * IllegalArgumentException naming the expected and actual class, e.g. "Argument must be of
     * type ...WebApplication (was ...EjbJar)", before any document is created. Because doc is
     * instance state, a new document replaces it on each call and the same object is returned.
     */
    public Document dump(J2EEModule module) {
        if (!(module instanceof WebApplication)) {
            {
                StringBuffer message = new StringBuffer("Argument must be of type ");
                Class type;
                // The expected type name comes from the cached class, loaded on first use; a
                // missing class surfaces as NoClassDefFoundError rather than the checked
                // ClassNotFoundException, so dump needs no throws clause.
                if ((type = webApplicationClass) == null) {
                    try {
                        webApplicationClass = type = Class.forName("com.obnefen.eas.api.metamodel.WebApplication");
                    }
                    catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                }
                throw new IllegalArgumentException(message.append(type.getName()).append(" (was ").append(module.getClass().getName()).append(")").toString());
            }
        }
        // createDocument must run before handleWebApplication, since the handler appends the root
        // straight to doc.
        createDocument();
        handleWebApplication(doc, (WebApplication) module);
        return doc;
    }

    /**
     * Builds the web-app root and its children. Each handler appends its elements as it runs, so
     * the call order here fixes the order of sections in the output, following the web-app element
     * order of the descriptor format; moving a call moves its elements. References are split by
     * predicate into env/resource and remote/local groups so that each group lands in its own
     * element kind.
     */
    void handleWebApplication(Document document, WebApplication webapplication) {
        Element element = document.createElement("web-app");
        document.appendChild(element);
        appendPCDataOpt(element, "display-name", webapplication.getName());
        appendPCDataOpt(element, "description", webapplication.getDescription());
        // distributable is an empty marker element, present only when the flag is true.
        if (webapplication.getDistributable()) newElement(element, "distributable");
        handleContextParams(element, webapplication);
        handleFilters(element, webapplication);
        handleFilterMapping(element, webapplication);
        handleListeners(element, webapplication);
        handleServlets(element, webapplication);
        handleServletMappings(element, webapplication);
        handleSessionConfig(element, webapplication);
        handleMimeMappings(element, webapplication);
        handleWelcomeFiles(element, webapplication);
        handleErrorPage(element, webapplication);
        handleTagLib(element, webapplication);
        // Resource references without an authorization are written as resource-env-ref
        final class ResourceWithoutAuthorization implements Predicate {
            public boolean eval(Object obj) {
                return (obj instanceof ResourceReference) && ((ResourceReference) obj).getAuthorization() == null;
            }

            /**
             * Reports ResourceReference as the model type this predicate is meant for, resolved
             * and cached in the shared static field.
             */
            public Class baseType() {
                Class type;
                if ((type = resourceReferenceClass) == null) {
                    try {
                        resourceReferenceClass = type = Class.forName("com.obnefen.eas.api.metamodel.ResourceReference");
                    }
                    catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                }
                return type;
            }
        }
        // Runs before the resource-ref loop, so every resource-env-ref precedes every resource-ref
        // in the output.
        ResourceReference envReferences[] = (ResourceReference[]) webapplication.selectModelElements(new ResourceWithoutAuthorization());
        for (int i = 0; i < envReferences.length; i++) handleResourceEnvRef(element, envReferences[i]);
        // Complement of the previous predicate: a reference with a non-null authorization becomes
        // a full resource-ref, whose handler also writes res-auth and sharing scope.
        final class ResourceWithAuthorization implements Predicate {
            public boolean eval(Object obj) {
                return (obj instanceof ResourceReference) && ((ResourceReference) obj).getAuthorization() != null;
            }

            public Class baseType() {
                Class type;
                if ((type = resourceReferenceClass) == null) {
                    try {
                        resourceReferenceClass = type = Class.forName("com.obnefen.eas.api.metamodel.ResourceReference");
                    }
                    catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                }
                return type;
            }

        }

        ResourceReference resourceReferences[] = (ResourceReference[]) webapplication.selectModelElements(new ResourceWithAuthorization());
        for (int j = 0; j < resourceReferences.length; j++) handleResourceRef(element, resourceReferences[j]);

        // Security sections follow the references and precede env-entry and ejb elements, matching
        // the order the descriptor format lays out.
        handleSecurityConstraint(element, webapplication);
        handleLoginConfig(element, webapplication);
        handleSecurityRole(element, webapplication);
        // Resolves EnvironmentEntry so a TypePredicate can pick every environment entry; the empty
        // typed array tells selectModelElements what array type to return, which the cast relies
        // on.
        Class type;
        if ((type = environmentEntryClass) == null) {
            try {
                environmentEntryClass = type = Class.forName("com.obnefen.eas.api.metamodel.EnvironmentEntry");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        EnvironmentEntry environmentEntries[] = (EnvironmentEntry[]) webapplication.selectModelElements(new TypePredicate(type), new EnvironmentEntry[0]);
        for (int l = 0; l < environmentEntries.length; l++) handleEnvEntry(element, environmentEntries[l]);

        // Splits EJB references on isLocal: remote ones are written first as ejb-ref, local ones
        // afterwards as ejb-local-ref.
        final class RemoteEjbReference implements Predicate {
            public boolean eval(Object obj) {
                return (obj instanceof EjbReference) && !((EjbReference) obj).isLocal();
            }

            public Class baseType() {
                Class type;
                if ((type = ejbReferenceClass) == null) {
                    try {
                        ejbReferenceClass = type = Class.forName("com.obnefen.eas.api.metamodel.EjbReference");
                    }
                    catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                }
                return type;
            }
        }
        EjbReference remoteReferences[] = (EjbReference[]) webapplication.selectModelElements(new RemoteEjbReference());
        for (int i1 = 0; i1 < remoteReferences.length; i1++) handleEjbRef(element, remoteReferences[i1]);

        // Local counterpart of RemoteEjbReference, sharing the same cached EjbReference class
        // field for baseType.
        final class LocalEjbReference implements Predicate {
            public boolean eval(Object obj) {
                return (obj instanceof EjbReference) && ((EjbReference) obj).isLocal();
            }

            public Class baseType() {
                Class type;
                if ((type = ejbReferenceClass) == null) {
                    try {
                        ejbReferenceClass = type = Class.forName("com.obnefen.eas.api.metamodel.EjbReference");
                    }
                    catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                }
                return type;
            }
        }
        EjbReference localReferences[] = (EjbReference[]) webapplication.selectModelElements(new LocalEjbReference());
        for (int j1 = 0; j1 < localReferences.length; j1++) handleEjbLocalRef(element, localReferences[j1]);
    }

    /**
     * Writes one context-param per Parameter element held directly by the web application; with
     * none, nothing is added.
     */
    void handleContextParams(Element element, WebApplication webapplication) {
        Class type;
        if ((type = parameterClass) == null) {
            try {
                parameterClass = type = Class.forName("com.obnefen.eas.api.metamodel.Parameter");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        Parameter parameters[] = (Parameter[]) webapplication.selectModelElements(new TypePredicate(type), new Parameter[0]);
        for (int i = 0; i < parameters.length; i++) {
            Element element1 = newElement(element, "context-param");
            appendPCDataOpt(element1, "param-name", parameters[i].getName());
            appendPCDataOpt(element1, "param-value", parameters[i].getValue());
        }

    }

    /**
     * Each filter gets its own filter element; the early return on an empty array leaves the
     * output unchanged since the loop would not run either.
     */
    void handleFilters(Element element, WebApplication webapplication) {
        Filter filters[] = webapplication.getFilters();
        if (filters.length == 0) return;
        for (int i = 0; i < filters.length; i++) handleFilter(newElement(element, "filter"), filters[i]);

    }

    /**
     * Fills an already created filter element; its init-param children come from Parameter
     * elements selected out of the filter itself, not from the web application.
     */
    void handleFilter(Element element, Filter filter) {
        appendPCDataOpt(element, "filter-name", filter.getName());
        appendPCDataOpt(element, "description", filter.getDescription());
        // The filter class is written by its fully qualified name, e.g. a class com.x.LogFilter
        // yields filter-class com.x.LogFilter.
        appendPCDataOpt(element, "filter-class", filter.getFilterClass().getName());
        Class type;
        if ((type = parameterClass) == null) {
            try {
                parameterClass = type = Class.forName("com.obnefen.eas.api.metamodel.Parameter");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        Parameter parameters[] = (Parameter[]) filter.selectModelElements(new TypePredicate(type), new Parameter[0]);
        for (int i = 0; i < parameters.length; i++) {
            Element element1 = newElement(element, "init-param");
            appendPCDataOpt(element1, "param-name", parameters[i].getName());
            appendPCDataOpt(element1, "param-value", parameters[i].getValue());
        }

    }

    /**
     * Each mapping names its filter and then exactly one target: the servlet name when it is
     * non-null and non-empty, otherwise the URL pattern.
     */
    void handleFilterMapping(Element element, WebApplication webapplication) {
        Class type;
        if ((type = filterMappingClass) == null) {
            try {
                filterMappingClass = type = Class.forName("com.obnefen.eas.api.metamodel.FilterMapping");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        FilterMapping mappings[] = (FilterMapping[]) webapplication.selectModelElements(new TypePredicate(type), new FilterMapping[0]);
        for (int i = 0; i < mappings.length; i++) {
            Element element1 = newElement(element, "filter-mapping");
            appendPCDataOpt(element1, "filter-name", mappings[i].getFilter().getName());
            if (mappings[i].getServletName() != null && mappings[i].getServletName().length() > 0)
                appendPCDataOpt(element1, "servlet-name", mappings[i].getServletName());
            else appendPCDataOpt(element1, "url-pattern", mappings[i].getUrlPattern());
        }

    }

    /**
     * One listener element per registered listener class, holding the class name.
     */
    void handleListeners(Element element, WebApplication webapplication) {
        Class listenerClasses[] = webapplication.getListenerClasses();
        if (listenerClasses.length == 0)
            return;
        for (int i = 0; i < listenerClasses.length; i++) appendPCDataOpt(newElement(element, "listener"), "listener-class", listenerClasses[i].getName());

    }

    /**
     * session-config is always written, even when the model holds its default timeout; the int
     * timeout is turned into text with Integer.toString.
     */
    void handleSessionConfig(Element element, WebApplication webapplication) {
        Element element1 = newElement(element, "session-config");
        appendPCDataOpt(element1, "session-timeout", Integer.toString(webapplication.getSessionTimeout()));
    }

    /**
     * Writes all servlet components first, then all JSP components; both become servlet elements,
     * so JSPs always follow the plain servlets.
     */
    void handleServlets(Element element, WebApplication webapplication) {
        Class type;
        if ((type = servletComponentClass) == null) {
            try {
                servletComponentClass = type = Class.forName("com.obnefen.eas.api.metamodel.ServletComponent");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        ServletComponent servlets[] = (ServletComponent[]) webapplication.selectModelElements(new TypePredicate(type), new ServletComponent[0]);
        for (int i = 0; i < servlets.length; i++) handleServlet(element, servlets[i]);

        // Resolved separately from the servlet type, so the JSPComponent class is only loaded once
        // the servlet loop has finished.
        Class jspType;
        if ((jspType = jspComponentClass) == null) {
            try {
                jspComponentClass = jspType = Class.forName("com.obnefen.eas.api.metamodel.JSPComponent");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        JSPComponent jsps[] = (JSPComponent[]) webapplication.selectModelElements(new TypePredicate(jspType), new JSPComponent[0]);
        for (int j = 0; j < jsps.length; j++) handleJSP(element, jsps[j]);

    }

    /**
     * Same layout as handleServlet, but jsp-file replaces servlet-class.
     */
    void handleJSP(Element element, JSPComponent jspcomponent) {
        Element element1 = newElement(element, "servlet");
        appendPCDataOpt(element1, "servlet-name", jspcomponent.getName());
        appendPCDataOpt(element1, "description", jspcomponent.getDescription());
        appendPCDataOpt(element1, "jsp-file", jspcomponent.getJSPFilename());
        // Init parameters come from a Map whose keys and values are cast to String; elements
        // appear in the map's iteration order.
        for (Iterator iterator = jspcomponent.getInitParameters().entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Element element2 = newElement(element1, "init-param");
            appendPCDataOpt(element2, "param-name", (String) entry.getKey());
            appendPCDataOpt(element2, "param-value", (String) entry.getValue());
        }

        // load-on-startup is written only when the flag is set, e.g. a startup sequence of 2 gives
        // text "2"; run-as is written only for a non-null identity.
        if (jspcomponent.getLoadOnStartup()) appendPCDataOpt(element1, "load-on-startup", Integer.toString(jspcomponent.getStartupSeq()));
        String runAsIdentity = jspcomponent.getRunAsIdentity();
        if (runAsIdentity != null) appendPCDataOpt(element1, "run-as", runAsIdentity);
        // Role references in a JSP's map have String values used directly as role-link, unlike
        // handleServlet where the values are SecurityRole objects.
        for (Iterator iterator1 = jspcomponent.getSecurityRoleMap().entrySet().iterator(); iterator1.hasNext();) {
            Element element3 = newElement(element1, "security-role-ref");
            Map.Entry roleEntry = (Map.Entry) iterator1.next();
            appendPCDataOpt(element3, "role-name", (String) roleEntry.getKey());
            appendPCDataOpt(element3, "role-link", (String) roleEntry.getValue());
        }

    }

    /**
     * Writes one servlet element with name, description, class name, init parameters, optional
     * startup order and run-as, and security-role-ref entries.
     */
    void handleServlet(Element element, ServletComponent servletcomponent) {
        Element element1 = newElement(element, "servlet");
        appendPCDataOpt(element1, "servlet-name", servletcomponent.getName());
        appendPCDataOpt(element1, "description", servletcomponent.getDescription());
        appendPCDataOpt(element1, "servlet-class", servletcomponent.getClassname());
        for (Iterator iterator = servletcomponent.getInitParameters().entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Element element2 = newElement(element1, "init-param");
            appendPCDataOpt(element2, "param-name", (String) entry.getKey());
            appendPCDataOpt(element2, "param-value", (String) entry.getValue());
        }

        if (servletcomponent.getLoadOnStartup()) appendPCDataOpt(element1, "load-on-startup", Integer.toString(servletcomponent.getStartupSeq()));
        String runAsIdentity = servletcomponent.getRunAsIdentity();
        if (runAsIdentity != null) appendPCDataOpt(element1, "run-as", runAsIdentity);
        for (Iterator iterator1 = servletcomponent.getSecurityRoleMap().entrySet().iterator(); iterator1.hasNext();) {
            Element element3 = newElement(element1, "security-role-ref");
            Map.Entry entry1 = (Map.Entry) iterator1.next();
            appendPCDataOpt(element3, "role-name", (String) entry1.getKey());
            // Here the map value is a SecurityRole, so role-link carries that role's name; a value
            // of another type throws ClassCastException.
            appendPCDataOpt(element3, "role-link", ((SecurityRole) entry1.getValue()).getName());
        }

    }

    /**
     * Each servlet mapping pairs the mapping's name, used as servlet-name, with its URL pattern.
     */
    void handleServletMappings(Element element, WebApplication webapplication) {
        Class type;
        if ((type = servletMappingClass) == null) {
            try {
                servletMappingClass = type = Class.forName("com.obnefen.eas.api.metamodel.ServletMapping");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        ServletMapping mappings[] = (ServletMapping[]) webapplication.selectModelElements(new TypePredicate(type), new ServletMapping[0]);
        for (int i = 0; i < mappings.length; i++) {
            Element element1 = newElement(element, "servlet-mapping");
            appendPCDataOpt(element1, "servlet-name", mappings[i].getName());
            appendPCDataOpt(element1, "url-pattern", mappings[i].getURLPattern());
        }

    }

    /**
     * Each map entry (extension to MIME type, e.g. "pdf" to "application/pdf") becomes one
     * mime-mapping.
     */
    void handleMimeMappings(Element element, WebApplication webapplication) {
        Map map = webapplication.getMimeMap();
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
            Element element1 = newElement(element, "mime-mapping");
            Map.Entry entry = (Map.Entry) iterator.next();
            appendPCDataOpt(element1, "extension", (String) entry.getKey());
            appendPCDataOpt(element1, "mime-type", (String) entry.getValue());
        }

    }

    /**
     * Unlike the per-item handlers, welcome files share one welcome-file-list wrapper, which is
     * skipped entirely when the array is empty.
     */
    void handleWelcomeFiles(Element element, WebApplication webapplication) {
        String welcomeFiles[] = webapplication.getWelcomeFiles();
        if (welcomeFiles.length <= 0) return;
        Element element1 = newElement(element, "welcome-file-list");
        for (int i = 0; i < welcomeFiles.length; i++) appendPCDataOpt(element1, "welcome-file", welcomeFiles[i]);

    }

    /**
     * Two maps feed the same error-page element kind: status-code pages first, keyed by Integer
     * (404 gives error-code "404"), then exception pages.
     */
    void handleErrorPage(Element element, WebApplication webapplication) {
        for (Iterator iterator = webapplication.getErrorCodePageMap().entrySet().iterator(); iterator.hasNext();) {
            Element element1 = newElement(element, "error-page");
            Map.Entry entry = (Map.Entry) iterator.next();
            appendPCDataOpt(element1, "error-code", ((Integer) entry.getKey()).toString());
            appendPCDataOpt(element1, "location", (String) entry.getValue());
        }

        // Exception pages are keyed by Class, written as its fully qualified name, e.g.
        // java.lang.NullPointerException.
        for (Iterator iterator1 = webapplication.getExceptionPageMap().entrySet().iterator(); iterator1.hasNext();) {
            Element element2 = newElement(element, "error-page");
            Map.Entry entry1 = (Map.Entry) iterator1.next();
            appendPCDataOpt(element2, "exception-type", ((Class) entry1.getKey()).getName());
            appendPCDataOpt(element2, "location", (String) entry1.getValue());
        }

    }

    /**
     * Keys of the tag-library map are the taglib URIs; values are TagLibrary objects whose
     * location becomes taglib-location.
     */
    void handleTagLib(Element element, WebApplication webapplication) {
        for (Iterator iterator = webapplication.getTagLibMap().entrySet().iterator(); iterator.hasNext();) {
            Element element1 = newElement(element, "taglib");
            Map.Entry entry = (Map.Entry) iterator.next();
            appendPCDataOpt(element1, "taglib-uri", (String) entry.getKey());
            appendPCDataOpt(element1, "taglib-location", ((TagLibrary) entry.getValue()).getLocation());
        }

    }

    /**
     * Name and type go through appendPCData while description and value use the Opt variant, the
     * same split the other reference handlers make between their fields.
     */
    void handleEnvEntry(Element element, EnvironmentEntry environmententry) {
        Element element1 = newElement(element, "env-entry");
        appendPCDataOpt(element1, "description", environmententry.getDescription());
        appendPCData(element1, "env-entry-name", environmententry.getName());
        appendPCDataOpt(element1, "env-entry-value", environmententry.getValue());
        appendPCData(element1, "env-entry-type", environmententry.getType());
    }

    /**
     * Remote EJB reference: home and remote interface names come from getHomeName and
     * getRemoteName.
     */
    void handleEjbRef(Element element, EjbReference ejbreference) {
        Element element1 = newElement(element, "ejb-ref");
        appendPCDataOpt(element1, "description", ejbreference.getDescription());
        appendPCData(element1, "ejb-ref-name", ejbreference.getName());
        appendPCData(element1, "ejb-ref-type", ejbreference.getType());
        appendPCData(element1, "home", ejbreference.getHomeName());
        appendPCData(element1, "remote", ejbreference.getRemoteName());
        appendPCDataOpt(element1, "ejb-link", ejbreference.getEjbLinkName());
    }

    /**
     * Local EJB reference: the same accessors as handleEjbRef feed local-home and local, so only
     * the element names differ.
     */
    void handleEjbLocalRef(Element element, EjbReference ejbreference) {
        Element element1 = newElement(element, "ejb-local-ref");
        appendPCDataOpt(element1, "description", ejbreference.getDescription());
        appendPCData(element1, "ejb-ref-name", ejbreference.getName());
        appendPCData(element1, "ejb-ref-type", ejbreference.getType());
        appendPCData(element1, "local-home", ejbreference.getHomeName());
        appendPCData(element1, "local", ejbreference.getRemoteName());
        appendPCDataOpt(element1, "ejb-link", ejbreference.getEjbLinkName());
    }

    /**
     * Only reached for references whose authorization is non-null, as selected by
     * ResourceWithAuthorization, so res-auth always has a value here.
     */
    void handleResourceRef(Element element, ResourceReference resourcereference) {
        Element element1 = newElement(element, "resource-ref");
        appendPCDataOpt(element1, "description", resourcereference.getDescription());
        appendPCData(element1, "res-ref-name", resourcereference.getName());
        appendPCData(element1, "res-type", resourcereference.getType());
        appendPCData(element1, "res-auth", resourcereference.getAuthorization());
        appendPCData(element1, "res-sharing-scope", resourcereference.getSharingScope());
    }

    /**
     * Only reached for references without an authorization, so only description, name and type are
     * written.
     */
    void handleResourceEnvRef(Element element, ResourceReference resourcereference) {
        Element element1 = newElement(element, "resource-env-ref");
        appendPCDataOpt(element1, "description", resourcereference.getDescription());
        appendPCData(element1, "resource-env-ref-name", resourcereference.getName());
        appendPCData(element1, "resource-env-ref-type", resourcereference.getType());
    }

    /**
     * One security-constraint per SecurityConstraint element, each holding its resource
     * collections, an optional auth-constraint and an optional user-data-constraint, in that
     * order.
     */
    void handleSecurityConstraint(Element element, WebApplication webapplication) {
        Class type;
        if ((type = securityConstraintClass) == null) {
            try {
                securityConstraintClass = type = Class.forName("com.obnefen.eas.api.metamodel.SecurityConstraint");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        SecurityConstraint constraints[] = (SecurityConstraint[]) webapplication.selectModelElements(new TypePredicate(type), new SecurityConstraint[0]);
        for (int i = 0; i < constraints.length; i++) {
            SecurityConstraint securityconstraint = constraints[i];
            Element element1 = newElement(element, "security-constraint");
            appendPCDataOpt(element1, "display-name", securityconstraint.getDisplayName());
            // Each collection becomes a web-resource-collection with its name followed by all URL
            // patterns and then all HTTP methods.
            WebResourceCollection collections[] = securityconstraint.getWebResourceCollections();
            for (int j = 0; j < collections.length; j++) {
                Element element2 = newElement(element1, "web-resource-collection");
                appendPCDataOpt(element2, "web-resource-name", collections[j].getName());
                String urlPatterns[] = collections[j].getUrlPatterns();
                // URL patterns and HTTP methods may be null arrays; a null skips that part of the
                // collection instead of throwing.
                if (urlPatterns != null)
                    for (int k = 0; k < urlPatterns.length; k++) appendPCDataOpt(element2, "url-pattern", urlPatterns[k]);

                String httpMethods[] = collections[j].getHttpMethods();
                if (httpMethods != null)
                    for (int l = 0; l < httpMethods.length; l++) appendPCDataOpt(element2, "http-method", httpMethods[l]);

            }

            // With no AuthConstraint nothing is written, while an AuthConstraint with zero roles
            // still gives an empty auth-constraint element.
            AuthConstraint authconstraint = securityconstraint.getAuthConstraint();
            if (authconstraint != null) {
                Element element3 = newElement(element1, "auth-constraint");
                SecurityRole roles[] = authconstraint.getSecurityRoles();
                for (int i1 = 0; i1 < roles.length; i1++) appendPCDataOpt(element3, "role-name", roles[i1].getName());

            }
            String transportGuarantee;
            // A non-null transport guarantee is wrapped in its own user-data-constraint element.
            if ((transportGuarantee = securityconstraint.getTransportGuarantee()) != null) {
                Element element4 = newElement(element1, "user-data-constraint");
                appendPCDataOpt(element4, "transport-guarantee", transportGuarantee);
            }
        }

    }

    /**
     * login-config is always appended; each child inside it is added only when its value is
     * present.
     */
    void handleLoginConfig(Element element, WebApplication webapplication) {
        Element element1 = newElement(element, "login-config");
        String authMethod = webapplication.getAuthMethod();
        String realmName = webapplication.getRealmName();
        String formLoginPage = webapplication.getFormLoginPage();
        String formErrorPage = webapplication.getFormErrorPage();
        // A whitespace-only method such as "  " trims to length 0 and is left out, while realm
        // name and form pages are only tested for null.
        if (authMethod != null && authMethod.trim().length() > 0) appendPCDataOpt(element1, "auth-method", authMethod);
        if (realmName != null) appendPCDataOpt(element1, "realm-name", realmName);
        // form-login-config appears if at least one page is set, and then holds only the pages
        // that are non-null.
        if (formLoginPage != null || formErrorPage != null) {
            Element element2 = newElement(element1, "form-login-config");
            if (formLoginPage != null) appendPCDataOpt(element2, "form-login-page", formLoginPage);
            if (formErrorPage != null) appendPCDataOpt(element2, "form-error-page", formErrorPage);
        }
    }

    /**
     * One security-role element per SecurityRole held by the web application, each holding just
     * the role name.
     */
    void handleSecurityRole(Element element, WebApplication webapplication) {
        Class type;
        if ((type = securityRoleClass) == null) {
            try {
                securityRoleClass = type = Class.forName("com.obnefen.eas.api.metamodel.SecurityRole");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        SecurityRole roles[] = (SecurityRole[]) webapplication.selectModelElements(new TypePredicate(type), new SecurityRole[0]);
        for (int i = 0; i < roles.length; i++) appendPCDataOpt(newElement(element, "security-role"), "role-name", roles[i].getName());

    }
}
