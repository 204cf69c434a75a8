/*
 * Builds a web-application metamodel from the elements of a web.xml deployment descriptor, with
 * one visit method per element kind. visitWebApp has to run before the others: it creates the
 * WebApplication held in webApp and registers it through setTop, and every other visit method adds
 * to or configures that object. Most elements become model objects made by the factory and added
 * to webApp. Init params and security-role refs are attached to a servlet or filter found by name
 * through the model builder's lookup. The "*" role of an auth-constraint needs the finished model,
 * so it is queued as a Runnable in postFixups; tag libraries loaded from a location are cached by
 * location string.
 */
package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.metamodel.AuthConstraint;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.Filter;
import com.obnefen.eas.api.metamodel.FilterMapping;
import com.obnefen.eas.api.metamodel.JSPComponent;
import com.obnefen.eas.api.metamodel.JSPPropertyGroup;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.Parameter;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.SecurityConstraint;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.ServletMapping;
import com.obnefen.eas.api.metamodel.TagLibrary;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebComponent;
import com.obnefen.eas.api.metamodel.WebResourceCollection;
import com.obnefen.eas.modelbuilder.DefaultTagLibLoader;
import com.obnefen.eas.modelbuilder.ModelBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public class WebXmlVisitor extends k
{
  /**
   * Set once in the static initializer, using this class's name as the log4j category name.
   */
  private static final Category log;

  /**
   * Null until visitWebApp runs; every other visit method and loadTagLibrary dereference it.
   */
  protected WebApplication webApp;

  /**
   * Filled only by visitSecurityConstraint with one Runnable per "*" role name; nothing in this
   * class runs them.
   */
  public ArrayList postFixups = new ArrayList();
  /**
   * Only non-null load results are stored, so a location whose load returned null is tried again
   * on the next call.
   */
  protected Map location2TagLibs = new HashMap(); // String->TagLibrary[] cache

  public WebXmlVisitor(MetaModelFactory factory,
                       ModelBuilder mb)
  {
    super(factory, mb);

  }

  public WebApplication getWebApplication()
  {
    return webApp;
  }

  /**
   * The Parameter is added to webApp before its fields are set. A missing param-name or
   * param-value leaves that property unset; the name is trimmed and interned, while the value is
   * only trimmed.
   */
  public void visitContextParam(Element node)
  {
    Parameter scratch1 = factory.createParameter();
    webApp.addModelElement(scratch1);
    scratch1.setDescription(getTextChild(node, "description"));
    String scratch2 = getTextChild(node, "param-name");
    if(scratch2 != null)
      scratch1.setName(scratch2.trim().intern());
    scratch2 = getTextChild(node, "param-value");
    if(scratch2 != null)
      scratch1.setValue(scratch2.trim());
  }

  public void visitSessionConfig(Element node)
  {
    // The text is trimmed before parsing, so " 30 " gives 30. Non-numeric text is logged and the
    // timeout is left untouched.
    String scratch1 = getTextChild(node, "session-timeout");
    if(scratch1 != null)
    {
      try
      {
        webApp.setSessionTimeout(Integer.parseInt(scratch1.trim()));
      }
      catch(Exception e)
      {
        log.error("Could not parse session-timeout: " + e);
      }
    }
  }

  public void visitResourceEnvRef(Element node)
  {
    ResourceReference scratch2 = factory.createResourceReference();
    webApp.addModelElement(scratch2);
    scratch2.setDescription(getTextChild(node, "description"));
    // The reference name is trimmed and interned; the type is stored exactly as written.
    scratch2.setName(getTextChild(node, "resource-env-ref-name").trim().intern());
    scratch2.setType(getTextChild(node, "resource-env-ref-type"));
  }

  public void visitResourceRef(Element node)
  {
    ResourceReference scratch1 = factory.createResourceReference();
    webApp.addModelElement(scratch1);
    // Same shape as resource-env-ref, plus the res-auth text stored as the authorization.
    scratch1.setName(getTextChild(node, "res-ref-name").trim().intern());
    scratch1.setDescription(getTextChild(node, "description"));
    scratch1.setType(getTextChild(node, "res-type"));
    scratch1.setAuthorization(getTextChild(node, "res-auth"));
  }

  /**
   * Remote variant: setLocal(false), and the home and remote interface names are read from home
   * and remote.
   */
  public void visitEjbRef(Element node)
  {
    EjbReference scratch2 = factory.createEjbReference();
    webApp.addModelElement(scratch2);

    scratch2.setLocal(false);
    scratch2.setName(getTextChild(node, "ejb-ref-name").trim().intern());
    scratch2.setDescription(getTextChild(node, "description"));
    scratch2.setType(getTextChild(node, "ejb-ref-type"));
    scratch2.setHomeName(getTextChild(node, "home"));
    scratch2.setRemoteName(getTextChild(node, "remote"));
    scratch2.setEjbLinkName(getTextChild(node, "ejb-link"));
  }

  /**
   * Local variant of visitEjbRef: setLocal(true), with the interface names read from local-home
   * and local instead.
   */
  public void visitEjbLocalRef(Element node)
  {
    EjbReference scratch2 = factory.createEjbReference();
    webApp.addModelElement(scratch2);

    scratch2.setLocal(true);
    scratch2.setName(getTextChild(node, "ejb-ref-name").trim().intern());
    scratch2.setDescription(getTextChild(node, "description"));
    scratch2.setType(getTextChild(node, "ejb-ref-type"));
    scratch2.setLocalHomeName(getTextChild(node, "local-home"));
    scratch2.setLocalName(getTextChild(node, "local"));
    scratch2.setEjbLinkName(getTextChild(node, "ejb-link"));
  }


  /**
   * The library is registered under the trimmed taglib-uri only when the location yields exactly
   * one TagLibrary. A null or empty result logs a load error, more than one logs an ambiguity, and
   * in both cases nothing goes into the tag-lib map.
   */
  public void visitTaglib(Element node)
  {
    String scratch2 = getTextChild(node, "taglib-uri");
    String scratch3 = getTextChild(node, "taglib-location");
    TagLibrary[] scratch1 = loadTagLibrary(scratch3);
    if(scratch1 == null || scratch1.length == 0)
    {
      log.error("Could not load tag library "+
                "from taglib element, uri: "+scratch2+", location: "+scratch3);
    }
    else
    {
      if(scratch1.length > 1)
      {
        log.error("Ambigous taglib element, uri: "+scratch2+", location: "+scratch3);
      }
      else
      {
        webApp.getTagLibMap().put(scratch2.trim(), scratch1[0]);
      }
    }
  }

  /**
   * The mapping key is an Integer when error-code is present, so "404" gives Integer 404.
   * Otherwise it is the class resolved from exception-type; if both children exist, error-code
   * wins.
   */
  public void visitErrorPage(Element node)
  {
    Object scratch3 = null;
    String scratch2 = getTextChild(node, "error-code");
    if(scratch2 != null)
    {
      scratch3 = new Integer(scratch2.trim());
    }
    else
    {
      scratch3 = resolveClass(getTextChild(node, "exception-type"));
    }

    webApp.addErrorPageMapping(scratch3,
                               getTextChild(node, "location"));
  }

  public void visitMimeMapping(Element node)
  {
    String scratch1 = getTextChild(node, "extension");
    String scratch2 = getTextChild(node, "mime-type");
    webApp.addMimeMapping(scratch1, scratch2);
  }

  public void visitSmallIcon(Element node)
  {
    // Stores the element's own trimmed text rather than a child's.
    webApp.setSmallIcon(getTextTrim(node));
  }

  public void visitLargeIcon(Element node)
  {
    webApp.setLargeIcon(getTextTrim(node));
  }

  /**
   * The owner is chosen by the parent element's name: under servlet, the web component named by
   * its servlet-name; under filter, the filter named by its filter-name. Any other parent is
   * logged, and the method returns before any field is set. The Parameter goes to that owner, not
   * to webApp.
   */
  public void visitInitParam(Element node)
  {
    Parameter scratch2 = factory.createParameter();
    Element scratch1 = getParent(node);
    if("servlet".equals(scratch1.getNodeName()))
    {
      getWebComponentByName(getTextChild(scratch1, "servlet-name").trim()).
        addModelElement(scratch2);
    }
    else if("filter".equals(scratch1.getNodeName()))
    {
      getFilterByName(getTextChild(scratch1, "filter-name").trim()).
        addModelElement(scratch2);
    }
    else
    {
      log.error("Unknown parent type: "+scratch1.getNodeName());
      return;
    }

    scratch2.setDescription(getTextChild(node, "description"));
    // Name and value get the same handling as in visitContextParam.
    String scratch3 = getTextChild(node, "param-name");
    if(scratch3 != null)
      scratch2.setName(scratch3.trim().intern());
    scratch3 = getTextChild(node, "param-value");
    if(scratch3 != null)
      scratch2.setValue(scratch3.trim());
  }

  /**
   * Unlike servlet names, the role name is stored untrimmed and not interned, so lookups by
   * role-link compare against the raw text.
   */
  public void visitSecurityRole(Element node)
  {
    SecurityRole scratch2 = factory.createSecurityRole();
    webApp.addModelElement(scratch2);

    log.debug("Adding security role: \""+getTextChild(node, "role-name")+"\"");

    scratch2.setName(getTextChild(node, "role-name"));
    scratch2.setDescription(getTextChild(node, "description"));
  }

  /**
   * The servlet is found through the parent servlet element's servlet-name. The role-name written
   * in the ref is mapped on that component to the declared role named by role-link.
   */
  public void visitSecurityRoleRef(Element node)
  {
    Element scratch3 = getParent(node);

    String scratch4 = getTextChild(scratch3, "servlet-name").trim();
    WebComponent scratch1 = getWebComponentByName(scratch4);
    SecurityRole scratch2 = getSecurityRoleByName(getTextChild(node, "role-link"));
    // An undeclared role-link is only logged, and no mapping is added.
    if(scratch2 == null)
    {
      log.error("Undeclared security role \""+getTextChild(node, "role-link")+
                "\" used in security-role-ref");
    }
    else
    {
      scratch1.addSecurityRoleMapping(getTextChild(node, "role-name"),
                                      scratch2);
    }
  }

  /**
   * The constraint gets each web-resource-collection, an optional AuthConstraint and an optional
   * transport guarantee, all as child model elements or properties.
   */
  public void visitSecurityConstraint(Element node)
  {
    SecurityConstraint scratch1 = factory.createSecurityConstraint();
    webApp.addModelElement(scratch1);

    scratch1.setDisplayName(getTextChild(node, "display-name"));
    Element[] scratch2 = getChildren(node, "web-resource-collection");
    AuthConstraint authConstraint = null;

    for(int scratch3 = 0; scratch3 < scratch2.length; scratch3++)
    {
      if(log.isDebugEnabled())
      {
        log.debug("Adding WebResourceCollection as child of "+scratch1);
      }

      // handleWebResourceCollection only builds the collection; attaching it here is what puts it
      // in the model.
      scratch1.addModelElement(handleWebResourceCollection(scratch2[scratch3]));
    }

    Element ac = getChild(node, "auth-constraint");
    if(ac != null)
    {
      authConstraint = factory.createAuthConstraint();
      scratch1.addModelElement(authConstraint);
      // The local class below can only capture a final local, so the constraint is copied into
      // one.
      final AuthConstraint authConstraintFinal = authConstraint;

      String[] scratch10 = getTextChildren(ac, "role-name");
      for(int roles = 0; roles < scratch10.length; roles++)
      {
        // Each "*" entry queues its own fixup instead of resolving roles now, so roles declared
        // anywhere in the descriptor are picked up once the model is complete.
        if("*".equals(scratch10[roles]))
        {
          if(log.isDebugEnabled())
          {
            log.debug("\"*\" syntax for security role used");
          }

          // Deferred: adds every declared security role once the whole model is built
          final class WildcardRoleFixup implements Runnable
          {
            /**
             * Reads webApp and the roles at run time. Every SecurityRole model element present in
             * webApp then is added to this constraint.
             */
            public void run()
            {
              WebApplication local_webApp = webApp;
              // Uses the same lazily filled static Class cache as getSecurityRoleByName.
              Class class$ = securityRoleClass;
              if(class$ == null)
              {
                try
                {
                  class$ = Class.forName("com.obnefen.eas.api.metamodel.SecurityRole");
                }
                catch(ClassNotFoundException e)
                {
                  throw new NoClassDefFoundError(e.getMessage());
                }
                securityRoleClass = class$;
              }
              // The empty SecurityRole array serves only as the element-type template for the
              // returned array.
              SecurityRole[] scratch5 =
                (SecurityRole[])local_webApp.selectModelElements(new TypePredicate(class$),
                                                           new SecurityRole[0]);
              for(int scratch6 = 0; scratch6 < scratch5.length; scratch6++)
              {
                if(log.isDebugEnabled())
                {
                  log.debug("SecurityRole selected by wildcart syntax: "+
                            scratch5[scratch6].getName());
                }
                authConstraintFinal.addSecurityRole(scratch5[scratch6]);
              }

            }
          }
          postFixups.add(new WildcardRoleFixup());
        }
        else
        {
          // Named roles are resolved at once; an undeclared name is logged and skipped, so the
          // constraint simply lacks that role.
          SecurityRole scratch4 = getSecurityRoleByName(scratch10[roles]);
          if(scratch4 == null)
          {
            log.error("Undeclared security role \""+scratch10[roles]+
                      "\" used in auth-constraint");
          }
          else
          {
            authConstraint.addSecurityRole(scratch4);
          }
        }
      }
    }

    Element udc = getChild(node, "user-data-constraint");
    if(udc != null)
    {
      // The transport-guarantee text is stored as written, or null if that child is missing.
      scratch1.setTransportGuarantee(getTextChild(udc, "transport-guarantee"));
    }
  }

  public void visitLoginConfig(Element node)
  {
    // Missing children pass null to the setters.
    webApp.setAuthMethod(getTextChild(node, "auth-method"));
    webApp.setRealmName(getTextChild(node, "realm-name"));
  }

  public void visitFormLoginConfig(Element node)
  {
    webApp.setFormLoginPage(getTextChild(node, "form-login-page"));
    webApp.setFormErrorPage(getTextChild(node, "form-error-page"));
  }

  public void visitJspPropertyGroup(Element node)
  {
    // Each optional setting below is applied only when its element is present, so absent ones keep
    // whatever the factory's group starts with.
    String scratch2 = getTextChild(node, "url-pattern");
    String scratch9 = getTextChild(node, "el-ignored");
    String scratch10 = getTextChild(node, "page-encoding");
    String scratch11 = getTextChild(node, "scripting-invalid");
    String scratch12 = getTextChild(node, "is-xml");
    String[] scratch13 = getTextChildren(node, "include-prelude");
    String[] scratch14 = getTextChildren(node, "include-coda");
    JSPPropertyGroup scratch8 = factory.createJSPPropertyGroup();
    scratch8.setURLPattern(scratch2);

    if (scratch9 != null) {
      // Only the exact text "true" counts as true: "TRUE" or " true" give false.
      scratch8.setELDisabled("true".equals(scratch9));
    }

    if (scratch10 != null) {
      scratch8.setPageEncoding(scratch10);
    }

    if (scratch11 != null) {
      scratch8.setScriptingDisabled("true".equals(scratch11));
    }

    if (scratch12 != null) {
      // is-xml chooses the forced input type: "true" gives "XML" and any other text gives "JSP".
      scratch8.setForcedInputType("true".equals(scratch12) ? "XML" : "JSP");
    }

    if (scratch13.length > 0) {
      scratch8.setPreludes(scratch13);
    }

    if (scratch14.length > 0) {
      scratch8.setCodas(scratch14);
    }

    // Unlike most visit methods, the group is added to webApp only after it is fully configured.
    webApp.addModelElement(scratch8);
  }

  public void visitEnvEntry(Element node)
  {
    EnvironmentEntry scratch2 = factory.createEnvironmentEntry();
    webApp.addModelElement(scratch2);

    // The name, type and value are stored untrimmed.
    scratch2.setName(getTextChild(node, "env-entry-name"));
    scratch2.setDescription(getTextChild(node, "description"));
    scratch2.setType(getTextChild(node, "env-entry-type"));
    scratch2.setValue(getTextChild(node, "env-entry-value"));

  }

  public void visitWelcomeFile(Element node)
  {
    // Welcome files are added in the order their elements are visited.
    webApp.addWelcomeFile(getTextTrim(node));
  }

  public void visitFilter(Element node)
  {
    Filter scratch1 = factory.createFilter();
    webApp.addModelElement(scratch1);

    scratch1.setIcon(getTextChild(node, "icon"));
    scratch1.setName(getTextChild(node, "filter-name"));
    scratch1.setDisplayName(getTextChild(node, "display-name"));
    scratch1.setDescription(getTextChild(node, "description"));
    // The filter-class text is turned into a class by the inherited resolveClass; the filter name
    // stays untrimmed.
    scratch1.setFilterClass(resolveClass(getTextChild(node, "filter-class")));
  }

  public void visitFilterMapping(Element node)
  {
    FilterMapping scratch10 = factory.createFilterMapping();

    String scratch2 = getTextChild(node, "filter-name");
    Filter scratch1 = getFilterByName(scratch2);

    // An unknown filter name is logged, and the method returns before the mapping is added to
    // webApp.
    if(scratch1 == null)
    {
      log.error("Unknown filter-name \""+scratch2+"\" in filter-mapping");
      return;
    }
    webApp.addFilterMapping(scratch10);

    String scratch7 = getTextChild(node, "servlet-name");
    if(scratch7 != null && getWebComponentByName(scratch7) == null)
    {
      log.error("Unknown servlet-name \""+scratch7+
                "\" in filter-mapping");
      return;
    }

    String[] scratch8 = getTextChildren(node, "dispatcher");
    // The dispatcher values are set only when getTextChildren returns a non-null array.
    if(scratch8 != null)
      scratch10.setDispatchers(scratch8);

    scratch10.setFilter(scratch1);
    scratch10.setUrlPattern(getTextChild(node, "url-pattern"));
    scratch10.setServletName(scratch7);

  }

  public void visitListener(Element node)
  {
    webApp.addListenerClass(resolveClass(getTextChild(node, "listener-class")));
  }

  /**
   * A locale containing '_' also registers its language part unless that part is already mapped,
   * so the first full locale seen sets the encoding for the bare language. Example: "de_DE" to
   * "ISO-8859-1" adds "de" to "ISO-8859-1" if "de" is unmapped, then adds "de_DE".
   */
  public void visitLocaleEncodingMapping(Element node)
  {
    String scratch2 = getTextChild(node, "locale");
    String scratch4 = getTextChild(node, "encoding");
    int scratch3 = scratch2.indexOf('_');
    if(scratch3 != -1)
    {
      String scratch1 = scratch2.substring(0, scratch3);
      if(webApp.getLocaleEncodingMapping(scratch1) == null)
        webApp.addLocaleEncodingMapping(scratch1, scratch4);
    }

    webApp.addLocaleEncodingMapping(scratch2, scratch4);
  }

  public void visitWebApp(Element node)
  {
    // A fresh WebApplication replaces any earlier one, and setTop registers it.
    webApp = factory.createWebApplication();
    setTop(webApp);

    webApp.setDescription(getTextChild(node, "description"));
    // display-name supplies both the model name and the display name.
    webApp.setName(getTextChild(node, "display-name"));
    webApp.setDisplayName(getTextChild(node, "display-name"));

    // loadTagLibrary uses this loader for every taglib location.
    webApp.setTagLibLoader(new DefaultTagLibLoader());

    webApp.setDistributable(getPresenseChild(node, "distributable"));

    // Used when the document has no DOCTYPE or its DOCTYPE has no public id.
    String scratch3 = "2.4"; // default version is 2.4

    DocumentType scratch2 = node.getOwnerDocument().getDoctype();
    if(scratch2 != null && scratch2.getPublicId() != null)
    {
      String scratch4 = scratch2.getPublicId();
      // Takes the text between the last space before the final "//" and that "//". For "-//X//DTD
      // Web Application 2.3//EN" the final "//" sits before "EN", the last space before it sits
      // before "2.3", and the result is "2.3".
      scratch3 =
          scratch4.substring(scratch4.lastIndexOf(' ', scratch4.lastIndexOf("//"))+1,
                             scratch4.lastIndexOf("//"));
    }

    webApp.setSpecVersion(scratch3);

    if(log.isDebugEnabled())
    {
      log.debug("Spec. version: \""+scratch3+"\"");
    }

    // These cardinality checks only log; every occurrence is still visited on its own.
    if(getChildren(node, "jsp-config").length > 1)
      log.error("A web-app may have at most one jsp-config element");

    if(getChildren(node, "login-config").length > 1)
      log.error("A web-app may have at most one login-config element");

    if(getChildren(node, "session-config").length > 1)
      log.error("A web-app may have at most one session-config element");

  }

  public void visitServlet(Element node)
  {
    WebComponent scratch1;

    // A jsp-file makes a JSPComponent, and otherwise a plain servlet component is created. One
    // leading slash is removed, so "/index.jsp" becomes "index.jsp".
    String scratch5 = getTextChild(node, "jsp-file");
    if(scratch5 != null)
    {
      // Eliminate leading slash

      if(scratch5.startsWith("/"))
        scratch5 = scratch5.substring(1);

      scratch1 = factory.createJSPComponent();
      ((JSPComponent)scratch1).setJSPFilename(scratch5);
    }
    else
    {
      scratch1 = factory.createServletComponent();
    }
    webApp.addModelElement(scratch1);

    scratch1.setName(getTextChild(node, "servlet-name").trim().intern());

    if(log.isDebugEnabled())
    {
      log.debug("Added child "+scratch1.getName());
    }

    scratch1.setDescription(getTextChild(node, "description"));

    // The class name is trimmed when present, and null is passed when servlet-class is missing.
    scratch5 = getTextChild(node, "servlet-class");
    if(scratch5 != null)
      scratch1.setClassname(scratch5.trim());
    else
      scratch1.setClassname(scratch5);

    // The element's presence alone turns load-on-startup on. The sequence is the parsed number
    // when possible and -1 otherwise: "5" gives 5, "" gives -1, and "abc" logs a warning and gives
    // -1.
    String scratch2 = getTextChild(node, "load-on-startup");
    if(scratch2 != null)
    {
      scratch1.setLoadOnStartup(true);
      int scratch3 = -1;
      if(scratch2.length() > 0)
      {
        try
        {
          scratch3 = Integer.parseInt(scratch2.trim());
        }
        catch(Exception e)
        {
          log.warn("Could not parse load-on-startup value: "+e);
        }
      }
      scratch1.setStartupSeq(scratch3);
    }

    scratch1.setRunAsIdentity(getTextChild(node, "run-as"));
  }

  public void visitServletMapping(Element node)
  {
    ServletMapping scratch1 = factory.createServletMapping();
    webApp.addModelElement(scratch1);
    // The servlet name is trimmed and interned, and the URL pattern is trimmed.
    scratch1.setName(getTextChild(node, "servlet-name").trim().intern());
    scratch1.setURLPattern(getTextChild(node, "url-pattern").trim());
  }

  public TagLibrary[] loadTagLibrary(String location)
  {
    // The cache is keyed by the raw location string, so text that differs only in whitespace is
    // loaded separately.
    TagLibrary[] taglibs = (TagLibrary[]) location2TagLibs.get(location);

    if(log.isDebugEnabled() && taglibs != null)
    {
      log.debug("Cached taglib at location "+location);
    }

    if(taglibs == null)
    {
      if(log.isDebugEnabled())
      {
        log.debug("Loading taglib at location "+location);
      }
      // On a miss the loader receives the web app, the builder's top directory, the location and
      // the builder's validating flag.
      taglibs =  webApp.getTagLibLoader().
        load(webApp,
             modelBuilder.getTopDir(),
             location,
             modelBuilder.getXmlValidating());

      if(taglibs != null)
      {
        location2TagLibs.put(location, taglibs);
      }
    }
    return taglibs;
  }


  //----------------------------------------------------------------------------
  //---
  //--- Util methods
  //---
  //----------------------------------------------------------------------------

  protected WebComponent getWebComponentByName(String name)
  {
    // The Class object is resolved on first use, cached in a static field shared by all instances,
    // and the lookup by name and type is delegated to the model builder.
    ModelBuilder local_modelBuilder = modelBuilder;
    Class class$ = webComponentClass;
    if(class$ == null)
    {
      try
      {
        class$ = Class.forName("com.obnefen.eas.api.metamodel.WebComponent");
      }
      catch(ClassNotFoundException x)
      {
        throw new  NoClassDefFoundError(x.getMessage());
      }
      webComponentClass = class$;
    }
    return (WebComponent) local_modelBuilder.modelLookup(name, class$);
  }

  protected SecurityRole getSecurityRoleByName(String name)
  {
    // Same lazy Class caching as getWebComponentByName, for SecurityRole; visitSecurityRoleRef and
    // visitSecurityConstraint use its result.
    ModelBuilder local_modelBuilder = modelBuilder;
    Class class$ = securityRoleClass;
    if(class$ == null)
    {
      try
      {
        class$ = Class.forName("com.obnefen.eas.api.metamodel.SecurityRole");
      }
      catch(ClassNotFoundException x)
      {
        throw new  NoClassDefFoundError(x.getMessage());
      }
      securityRoleClass = class$;
    }

    return (SecurityRole) local_modelBuilder.modelLookup(name, class$);
  }

  protected Filter getFilterByName(String name)
  {
    // Same lazy Class caching, for Filter; used by visitInitParam and visitFilterMapping.
    ModelBuilder local_modelBuilder = modelBuilder;
    Class class$ = filterClass;
    if(class$ == null)
    {
      try
      {
        class$ = Class.forName("com.obnefen.eas.api.metamodel.Filter");
      }
      catch(ClassNotFoundException x)
      {
        throw new  NoClassDefFoundError(x.getMessage());
      }
      filterClass = class$;
    }

    return (Filter) local_modelBuilder.modelLookup(name, class$);
  }

  public WebResourceCollection handleWebResourceCollection(Element node)
  {
    // Builds a detached collection holding its name, its url-pattern list and its http-method
    // list; the caller must attach it to the model.
    WebResourceCollection scratch1 =
      factory.createWebResourceCollection();
    scratch1.setName(getTextChild(node, "web-resource-name"));
    scratch1.setUrlPatterns(getTextChildren(node, "url-pattern"));
    scratch1.setHttpMethods(getTextChildren(node, "http-method"));
    return scratch1;
  }

  //----------------------------------------------------------------------------

  static Class selfClass;
  /**
   * Static caches filled on first use by the lookup helpers and the wildcard fixup, and shared by
   * every instance.
   */
  static Class securityRoleClass;
  static Class webComponentClass;
  static Class filterClass;

  static
  {
    // Runs once at class initialization: it resolves this class and names the log4j category after
    // it, so log is ready before any instance exists.
    Class scratch1 = selfClass;
    if(scratch1 == null)
    {
      try
      {
        scratch1 = Class.forName("com.obnefen.eas.modelbuilder.b.WebXmlVisitor");
      }
      catch(ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }

      selfClass = scratch1;
    }
    log = Category.getInstance(scratch1.getName());
  }
}
