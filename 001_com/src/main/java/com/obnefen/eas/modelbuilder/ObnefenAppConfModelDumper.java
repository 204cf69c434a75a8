/*
 * Turns a deployment module model into a DOM tree rooted at an obnefen-app-conf element. dump
 * accepts an enterprise archive, web application or EJB jar as root, has the inherited document
 * created, then hands it to handleObnefenSystemConf. That method calls the section handlers in a
 * fixed order, which becomes the order of sections in the output. Each handler decides from the
 * root's type whether it applies and, for an archive, walks its modules. Shared helpers query each
 * module or bean with selectModelElements and append child elements. The cmpResourceWritten field
 * carries state between handleEnterpriseBeans and handleCmpResource within one dump.
 */
package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbMessageDrivenComponent;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EjbStatefulSessionComponent;
import com.obnefen.eas.api.metamodel.EmptyMetaModelVisitor;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.IORSecurityConfig;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.MailResourceConf;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.Query;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebserviceEndpoint;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Dumps all model attributes included in the Obnefen Deployment Descriptors.
 * 
 */
public class ObnefenAppConfModelDumper
  extends
    ModelDumper {

  /**
   * Create and dump model to document.
   */
  public Document dump(J2EEModule moduleRoot) {

    // Only these three root types are accepted, so an application client as root is rejected here;
    // later handlers rely on this to cast any root that is not a web app or EJB jar to
    // EnterpriseArchive.
    if (!(   moduleRoot instanceof EnterpriseArchive
          || moduleRoot instanceof WebApplication
          || moduleRoot instanceof EjbJar)) {
      throw new IllegalArgumentException("Argument must be of type " + EnterpriseArchive.class.getName() + " or " + EjbJar.class.getName() + " or " + WebApplication.class.getName() + " (was " + moduleRoot.getClass().getName() + ")");
    }

    // Must run before handleObnefenSystemConf, which appends to the field doc set up here.
    createDocument();

    // Builds into the inherited doc field that createDocument prepared, and that same document is
    // what the caller gets back.
    handleObnefenSystemConf(doc, moduleRoot);

    return doc;
  }

  /**
   * Build the obnefen-app-conf Deployment Descriptor tree from the model,
   * rooted at the provided document.
   */
  void handleObnefenSystemConf(Document doc,
                           J2EEModule moduleRoot) {

    // Every section handler below appends under this root, so the order of the calls that follow
    // fixes the order of sections in the XML.
    Element obnefenEjbJar = doc.createElement("obnefen-app-conf");
    doc.appendChild(obnefenEjbJar);

    // Handle elements.
    handleSystemName(obnefenEjbJar, moduleRoot);
    handleRoleMapping(obnefenEjbJar, moduleRoot);
    handleWebApp(obnefenEjbJar, moduleRoot);
    handleEnterpriseBeans(obnefenEjbJar, moduleRoot);
    handleApplicationClient(obnefenEjbJar, moduleRoot);
    handleConnector(obnefenEjbJar, moduleRoot);
  }

  void handleSystemName(Element obnefenEjbJar,
                        J2EEModule moduleRoot) {
  }

  void handleRoleMapping(Element obnefenEjbJar,
                         J2EEModule moduleRoot) {

    // If a role has been mapped to more than one principal, we can have duplicate roles.
    // So we need to use the roleName as key and maintain a set of mapped principals.
    
    Element roleMap = newElement(obnefenEjbJar, "role-mapping");
    
    // A standalone module is wrapped as a one-element array so the same loop serves archives and
    // single modules alike.
    J2EEModule[] modules = new J2EEModule[] { moduleRoot };
    
    if (moduleRoot instanceof EnterpriseArchive) {
      modules = ((EnterpriseArchive) moduleRoot).getModules();
    }

    // TreeMap keys the roles by name, so role elements come out sorted by name, and a role
    // declared in several modules collapses into one entry.
    Map roleMappingMap = new TreeMap(); // map role names to principals.
    
    for (int i=0; i<modules.length; i++) {
      
      SecurityRole[] securityRoleArray = (SecurityRole[]) modules[i].selectModelElements(new TypePredicate(SecurityRole.class), new SecurityRole[0]);
     
      for (int j = 0; j < securityRoleArray.length; j++) {
        
        String securityRoleName = (String) securityRoleArray[j].getName();
        String[] principalArray = securityRoleArray[j].getPrincipalNames();
        // Example: module one declares admin with u1 and module two declares admin with u1 and u2;
        // the second pass finds the existing set, adds u2, and a single admin role listing u1 and
        // u2 is written.
        Set principalNames = (Set) roleMappingMap.get(securityRoleName);
        
        if (principalNames == null) {
          principalNames = new HashSet();
        }
        
        for (int k = 0; k < principalArray.length; k++) {
          principalNames.add(principalArray[k]);
        }
        
        // Putting back an already stored set changes nothing, but a newly created set only becomes
        // part of the map through this put.
        roleMappingMap.put(securityRoleName,principalNames);
      }
    }
    
    // If no module declares a role, the loop body never runs and the role-mapping element stays
    // empty.
    Iterator entries = roleMappingMap.entrySet().iterator();
    
    while (entries.hasNext()) {

      Map.Entry entry = (Map.Entry) entries.next();
      
      String roleMapName = (String) entry.getKey();
      Set principalNames = (Set) entry.getValue();
      
      Element role = newElement(roleMap, "role");
      appendAttribute(role, "name", roleMapName);
      
      Element principals = newElement(role, "principals");
      
      // Principals come from a HashSet, so their order inside one role is not fixed between runs.
      Iterator prins = principalNames.iterator();
      while (prins.hasNext()) {
        String principalName = (String) prins.next();
        appendPCDataOpt(principals, "principal", principalName);
      }
    }
  }

  /**
   * EJB jars yield no web-app elements, a standalone web application yields itself, and an archive
   * yields its WebApplication modules in module order.
   */
  void handleWebApp(Element obnefenEjbJar,
                           J2EEModule moduleRoot) {

    if (moduleRoot instanceof EjbJar) {
      return;
    }

    WebApplication[] ejbArray;
    
    // dump has already rejected other root types, so this branch only ever sees an
    // EnterpriseArchive.
    if (!(moduleRoot instanceof WebApplication)) {
      List list = new ArrayList();
      
      EnterpriseArchive moduleRootEar = (EnterpriseArchive) moduleRoot;
      J2EEModule[] modules = moduleRootEar.getModules();
      
      for (int i = 0; i < modules.length; i++) {
        if (modules[i] instanceof WebApplication) {
          list.add(modules[i]);
        }
      }
      ejbArray = new WebApplication[list.size()];
      list.toArray(ejbArray);
    } 
    else {
      ejbArray = new WebApplication[1];
      ejbArray[0] = (WebApplication) moduleRoot;
    }

    // Loop over all web applications.
    for (int i = 0; i < ejbArray.length; i++) {
      // One web-app element per web module; its children appear in the order of the calls below.
      Element webApp = newElement(obnefenEjbJar, "web-app");
      
      // Handle uri element.
      handleUriName(webApp, ejbArray[i]);

      // Handle context-root element.
      handleContextRoot(webApp, ejbArray[i]);

      // Handle endpoint element.
      handleEndPoint(webApp, ejbArray[i]);

      // Handle env-entry elements.
      handleEnvEntry(webApp, ejbArray[i]);

      // Handle ejb-ref elements.
      handleEjbRef(webApp, ejbArray[i]);

      // Handle resource-ref elements.
      handleResourceRef(webApp, ejbArray[i]);

      // Handle resource-env-ref elements.
      handleResourceEnvRef(webApp, ejbArray[i]);
    }
  }

  /**
   * A null, empty or whitespace-only root such as "  " is written as "/"; any other value is
   * written as is, untrimmed.
   */
  void handleContextRoot(Element parent, WebApplication ejb) {
    String contextRoot = ejb.getContextRoot();
    if (contextRoot == null || contextRoot.trim().length() == 0) {
      contextRoot = "/";
    }
    appendPCDataOpt(parent, "context-root", contextRoot);
  }

  void handleEndPoint(Element parent, WebApplication ejb) {
    // Each endpoint name gets its own endpoint element, in array order.
    String[] endpoints = ejb.getEndpointNames();
    for (int i = 0; i < endpoints.length; i++) {
      appendPCDataOpt(parent, "endpoint", endpoints[i]);
    }
  }

  void handleUriName(Element parent, WebApplication ejb) {
    appendPCDataOpt(parent, "uri", ejb.getURI());
  }

  /**
   * Web applications carry no beans and get no section; for an EJB jar or archive,
   * enterprise-beans is added even with no beans, holding first one ejb element per bean and then
   * at most one cmp-resource.
   */
  void handleEnterpriseBeans(Element obnefenEjbJar,
                             J2EEModule moduleRoot) {

    if (moduleRoot instanceof WebApplication) {
      return;
    }

    Element enterpriseBeans = newElement(obnefenEjbJar, "enterprise-beans");

    J2EEModule[] modules;
    
    if (moduleRoot instanceof EjbJar) {
      modules = new J2EEModule[] {moduleRoot};
    } 
    else {
      modules = ((EnterpriseArchive) moduleRoot).getModules();
    } 

    // Loop over all ejb-jar elements in ear.
    for (int i = 0; i < modules.length; i++) {
      
      // Non-EJB modules of an archive are skipped here, although the table layout pass further
      // down visits every module.
      if (modules[i] instanceof EjbJar) {
        
        EjbComponent[] ejbArray = (EjbComponent[]) modules[i].selectModelElements(new TypePredicate(EjbComponent.class), new EjbComponent[0]);
        
        // Loop over all ejb components in the ejb-jar.
        for (int j = 0; j < ejbArray.length; j++) {
          
          EjbComponent ejb = (EjbComponent) ejbArray[j];
          handleEjb(enterpriseBeans, ejb);
        }
      }
    }
    
    // Collect TableLayout objects.
    final List tableLayoutList = new ArrayList();

    // Create visitor that extracts tableLayout components from model.
    class TableLayoutCollector
      extends
        EmptyMetaModelVisitor {

      /**
       * Called by the visitor for each TableLayout it reaches; layouts are kept in visit order and
       * duplicates are not removed.
       */
      public void visit(TableLayout tableLayout) {
        tableLayoutList.add(tableLayout);
      }
    }
    
    // Extract and store provided table layout objects from the modules.
    for (int i = 0; i < modules.length; i++) {
      // A new collector per module, all writing into the same shared list.
      new TableLayoutCollector().applyTo(modules[i]);
    }
    
    // Handle cmp-resources.
    cmpResourceWritten = false;
    
    // The flag was reset just above so a dumper reused for another model starts fresh;
    // handleCmpResource then writes only for the first layout whose data-source JNDI name is
    // non-blank.
    Iterator uniqueTableLayouts = tableLayoutList.iterator();
    
    while (uniqueTableLayouts.hasNext()) {
      TableLayout tableLayout = (TableLayout) uniqueTableLayouts.next();
      handleCmpResource(enterpriseBeans, tableLayout);
    }
  }

  /**
   * The child order of each ejb element follows the call order below, with webservice endpoints
   * appended last.
   */
  void handleEjb(Element enterpriseBeans, EjbComponent ejb) {

    Element element;
    
    element = newElement(enterpriseBeans, "ejb");

    // Handle ejb-name element.
    handleEjbName(element, ejb);

    // Handle jndi-name element.
    handleJndiName(element, ejb);

    // Handle cmp element.
    handleCmp(element, ejb);
    
    // Handle principal element.
    handlePrincipal(element, ejb);

    // Handle mdb-connection-factory elements.
    handleMdbConnectionFactory(element, ejb);

    // Handle ior-security-config elements.
    handleIorSecurityConfig(element, ejb);

    // Handle max-pool-size element.
    handleMaxPoolSize(element, ejb);

    // Handle default-pool-size element.
    handleDefaultPoolSize(element, ejb);

    // Handle pool-timeout element.
    handlePoolTimeout(element, ejb);

    // Handle idle-timeout element.
    handleIdleTimeout(element, ejb);

    // Handle env-entry elements.
    handleEnvEntry(element, ejb);

    // Handle ejb-ref elements.
    handleEjbRef(element, ejb);

    // Handle resource-ref elements.
    handleResourceRef(element, ejb);

    // Handle resource-env-ref elements.
    handleResourceEnvRef(element, ejb);

    // Handle webservice-endpoints
    WebserviceEndpoint[] webserviceEndpoints = (WebserviceEndpoint[]) ejb.selectModelElements(new TypePredicate(WebserviceEndpoint.class), new WebserviceEndpoint[0]);
    
    // Endpoints are found by type inside the bean's own model, one webservice-endpoint element
    // each.
    for (int i = 0; i < webserviceEndpoints.length; i++) {
      handleWebserviceEndpoint(element, webserviceEndpoints[i]);
    }
  }
  
  /**
   * The port component name is written with appendPCData while the remaining values use the Opt
   * variant.
   */
  void handleWebserviceEndpoint(Element parent, WebserviceEndpoint webserviceEndpoint) {
    Element element = newElement(parent, "webservice-endpoint");

    appendPCData(element, "port-component-name", webserviceEndpoint.getPortComponentName());
    appendPCDataOpt(element, "endpoint-address-uri", webserviceEndpoint.getEndpointAddressURI());
    appendPCDataOpt(element, "transport-guarantee", webserviceEndpoint.getTransportGuarantee());
    
    String authMethod = webserviceEndpoint.getAuthMethod();
    
    // A null or empty auth method means no login-config at all, so a realm is never written on its
    // own.
    if (authMethod != null && authMethod.length() != 0) {
      Element loginConfig = newElement(element, "login-config");
      appendPCData(loginConfig, "auth-method", authMethod);
      appendPCDataOpt(loginConfig, "realm", webserviceEndpoint.getRealm());  
    }
  }
  /**
   * Only CMP entity beans with a table layout get a cmp element: table name, one cmp-field per
   * table field, then custom SQL, the two deploy flags and the is-modified method name.
   */
  void handleCmp(Element parent, EjbComponent ejb) {

    if (ejb instanceof EjbCmpEntityComponent == false)
      return;

    EjbCmpEntityComponent cmpEjb = (EjbCmpEntityComponent) ejb;
    TableLayout tableLayout = cmpEjb.getTableLayout();

    if (tableLayout == null)
      return;

    Element cmp = newElement(parent, "cmp");

    appendPCDataOpt(cmp, "table-name", tableLayout.getName());

    TableField[] fields = tableLayout.getFields();
    for (int i = 0; i < fields.length; i++) {
      TableField field = (TableField) fields[i];

      Element cmpField = newElement(cmp, "cmp-field");

      appendPCDataOpt(cmpField, "field-name", field.getName());
      // The database column comes from the mangled name, not from the bean field name above it.
      appendPCDataOpt(cmpField, "db-field-name", field.getMangledName());
      appendPCDataOpt(cmpField, "db-field-type", field.getSQLType());
    }

    // Handle custom sql elements.
    handleSql(cmp, cmpEjb);

    // Both flags are written as the literal text "true" or "false".
    appendPCDataOpt(cmp, "create-table-deploy", new Boolean(tableLayout.getCreateOnDeploy()).toString());
    appendPCDataOpt(cmp, "delete-table-undeploy", new Boolean(tableLayout.getDeleteOnUndeploy()).toString());
    
    //  Handle is-modified-method
    if (cmpEjb.getIsModifiedMethod() != null) {
      // Only the method name is written; its parameter types are not recorded here.
      appendPCDataOpt(cmp, "is-modified-method", cmpEjb.getIsModifiedMethod().getName());
    }
  }

  /**
   * Records whether the &lt;cmp-resource&gt; element has already been written
   * for the current deployment descriptor, meaning that we will skip writing
   * any ensuing elements.
   */
  transient boolean cmpResourceWritten;
  
  /**
   * Insert the first &lt;cmp-resource&gt; element that has not null jndi-name
   * among the provided table layouts.
   */
  void handleCmpResource(Element parent, TableLayout tableLayout) {
    // Once a cmp-resource has been written in this dump, every later layout is ignored.
    if (cmpResourceWritten) return;
    // A null or blank data-source JNDI name leaves the flag false, so the next layout in the list
    // gets its turn.
    if (tableLayout.getDataSourceJndiName() != null && tableLayout.getDataSourceJndiName().trim().length() > 0) {
      Element cmpResource = newElement(parent, "cmp-resource");
      appendPCDataOpt(cmpResource, "jndi-name", tableLayout.getDataSourceJndiName());
      Element resourcePrincipal = newElement(cmpResource, "resource-principal");
      appendPCDataOpt(resourcePrincipal, "principal", tableLayout.getDataSourcePrincipal());
      appendPCDataOpt(resourcePrincipal, "password", tableLayout.getDataSourcePassword());
      cmpResourceWritten = true;
    }
  }

  void handleEjbName(Element element, EjbComponent ejb) {
    appendPCDataOpt(element, "ejb-name", ejb.getName());
  }

  void handleJndiName(Element element, EjbComponent ejb) {
    // Message-driven beans are written under their message destination's JNDI name instead of a
    // home name; the cast relies on isMessageDrivenComponent being true only for
    // EjbMessageDrivenComponent instances.
    if (ejb.isMessageDrivenComponent()) {
      appendPCDataOpt(element, "jndi-name", ((EjbMessageDrivenComponent)ejb).getMessageDestination().getJndiName());
    }
    else {
      appendPCDataOpt(element, "jndi-name", ejb.getHomeJndiName());
    }
  }

  void handleSql(Element element, EjbComponent ejb) {
    Query[] tableSqlArray = (Query[]) ejb.selectModelElements(new TypePredicate(Query.class), new Query[0]);
    
    for (int i = 0; i < tableSqlArray.length; i++) {
      // A query is skipped unless it has both non-blank SQL and a query method, since the
      // sql-statement needs the method signature and the statement.
      if (tableSqlArray[i].getSQLExpression() != null && tableSqlArray[i].getSQLExpression().trim().length() > 0 && tableSqlArray[i].getQueryMethod() != null) {
        
        Element element2 = newElement(element, "sql-statement"); 
        
        Method queryMethod = tableSqlArray[i].getQueryMethod();
       
        Element method = newElement(element2,"method");
        
        appendPCDataOpt(method, "method-name", queryMethod.getName());
        
        Element methodParams = newElement(method,"method-params");
        
        Class[] methodParameters = queryMethod.getParameterTypes();
        
        for (int j = 0; j < methodParameters.length; j++) {
          // Parameter types use Class.getName, so a String parameter is written as
          // java.lang.String, an int as int and a String array as [Ljava.lang.String;.
          appendPCDataOpt(methodParams, "method.param", methodParameters[j].getName());
        }
        
        appendPCDataOpt(element2, "sql", tableSqlArray[i].getSQLExpression());
      } 
    }
  }

  void handlePrincipal(Element element, EjbComponent ejb) {
    appendPCDataOpt(element, "principal", ejb.getRunAsPrincipalName());
  }

  void handleMdbConnectionFactory(Element element, EjbComponent ejb) {
    
    if (ejb instanceof EjbMessageDrivenComponent == false)
      return;

    EjbMessageDrivenComponent mdbEjb = (EjbMessageDrivenComponent) ejb;

    // The durable subscription name is optional and is placed before the connection factory; null
    // or blank names are dropped.
    if (mdbEjb.getDurableSubscriptionName() != null && mdbEjb.getDurableSubscriptionName().trim().length() > 0) {
      appendPCDataOpt(element, "mdb-durable-subscription-name", mdbEjb.getDurableSubscriptionName());
    }

    // Every message-driven bean gets a connection factory element with a resource principal,
    // whatever its values are.
    Element mdbConnectionFactory = newElement(element, "mdb-connection-factory");

    appendPCDataOpt(mdbConnectionFactory, "jndi-name", mdbEjb.getConnectionFactoryJndiName());

    Element resourcePrincipal = newElement(mdbConnectionFactory, "resource-principal");

    appendPCDataOpt(resourcePrincipal, "principal", mdbEjb.getResourceAdapterPrincipal());
    appendPCDataOpt(resourcePrincipal, "password", mdbEjb.getResourceAdapterPassword());
  }

  void handleIorSecurityConfig(Element element, EjbComponent ejb) {
    // A bean without a config gets no ior-security-config element at all.
    IORSecurityConfig iSConfig = ejb.getIORSecurityConfig();

    if (iSConfig == null)
      return;

    Element iorSecurityConfig = newElement(element, "ior-security-config");

    // At most one child section is written, tried in the order transport, AS context, SAS context;
    // a value of "none" counts as unset, so integrity "none" together with a set AS auth method
    // falls through to as-context.
    if (iSConfig.getTransportIntegrity() != null && !"none".equals(iSConfig.getTransportIntegrity())) {
      Element transportConfig = newElement(iorSecurityConfig, "transport-config");

      appendPCDataOpt(transportConfig, "integrity", iSConfig.getTransportIntegrity());
      appendPCDataOpt(transportConfig, "confidentiality", iSConfig.getTransportConfidentiality());
      appendPCDataOpt(transportConfig, "establish-trust-in-target", iSConfig.getTransportTrustInTarget());
      appendPCDataOpt(transportConfig, "establish-trust-in-client", iSConfig.getTransportTrustInClient());
    } 
    else if (iSConfig.getASAuthMethod() != null && !"none".equals(iSConfig.getASAuthMethod())) {
      Element asContext = newElement(iorSecurityConfig, "as-context");

      appendPCDataOpt(asContext, "auth-method", iSConfig.getASAuthMethod());
      // The realm is written only when set, whereas the required flag is always written as "true"
      // or "false".
      if (iSConfig.getASRealm() != null) {
        appendPCDataOpt(asContext, "realm", iSConfig.getASRealm());
      }
      appendPCDataOpt(asContext, "required", new Boolean(iSConfig.getASRequired()).toString());
    } 
    else if (iSConfig.getSASCallerPropagation() != null) {
      Element sasContext = newElement(iorSecurityConfig, "sas-context");

      appendPCDataOpt(sasContext, "caller-propagation", new Boolean(iSConfig.getSASCallerPropagation()).toString());
    }
  }

  void handleMaxPoolSize(Element element, EjbComponent ejb) {
    // Pool sizes are written as decimal integers with no range check.
    appendPCDataOpt(element, "max-pool-size", Integer.toString(ejb.getMaxPoolSize()));
  }

  void handleDefaultPoolSize(Element element, EjbComponent ejb) {
    appendPCDataOpt(element, "default-pool-size", Integer.toString(ejb.getDefaultPoolSize()));
  }

  void handlePoolTimeout(Element element, EjbComponent ejb) {
    appendPCDataOpt(element, "pool-timeout", Integer.toString(ejb.getIdleTimeout()));
  }

  void handleIdleTimeout(Element element, EjbComponent ejb) {
    // Only stateful session beans get an idle-timeout element; the value is written with
    // Long.toString.
    if (ejb instanceof EjbStatefulSessionComponent) {
      EjbStatefulSessionComponent sfsbEjb = (EjbStatefulSessionComponent) ejb;
      appendPCDataOpt(element, "idle-timeout", Long.toString(sfsbEjb.getIdleTime()));
    }
  }

  /**
   * One overload selects every EnvironmentEntry in the namespace and the other writes a single
   * entry; web apps, beans and application clients all pass themselves in as the namespace.
   */
  void handleEnvEntry(Element parent, Namespace namespace) {
    EnvironmentEntry[] environmentEntryArray = (EnvironmentEntry[]) namespace.selectModelElements(new TypePredicate(EnvironmentEntry.class), new EnvironmentEntry[0]);
    for (int i = 0; i < environmentEntryArray.length; i++) {
      handleEnvEntry(parent, environmentEntryArray[i]);
    }
  }

  void handleEnvEntry(Element parent, EnvironmentEntry environmentEntry) {
    Element envEntry = newElement(parent, "env-entry");

    // Name and type are written with appendPCData, while the value uses the Opt variant.
    appendPCData(envEntry, "env-entry-name", environmentEntry.getName());
    appendPCData(envEntry, "env-entry-type", environmentEntry.getType());
    appendPCDataOpt(envEntry, "env-entry-value", environmentEntry.getValue());
  }

  void handleEjbRef(Element parent, Namespace namespace) {
    EjbReference[] ejbReferenceArray = (EjbReference[]) namespace.selectModelElements(new TypePredicate(EjbReference.class), new EjbReference[0]);
    for (int i = 0; i < ejbReferenceArray.length; i++) {
      handleEjbRef(parent, ejbReferenceArray[i]);
    } 
  }

  void handleEjbRef(Element parent, EjbReference ejbReference) {

    // References without a non-blank JNDI name produce no ejb-ref element at all.
    if (ejbReference.getJndiName() == null || ejbReference.getJndiName().trim().length() <= 0) {
      return;
    }

    Element ejbRef = newElement(parent, "ejb-ref");
    appendPCData(ejbRef, "ejb-ref-name", ejbReference.getName());
    appendPCDataOpt(ejbRef, "jndi-name", ejbReference.getJndiName());
  }

  // Selects resource references that have an authorization.
  class AuthorizedResourcePredicate implements Predicate {

    /**
     * Together with UnauthorizedResourcePredicate this splits resource references on whether
     * getAuthorization is null, so each reference is written as exactly one of resource-ref or
     * resource-env-ref.
     */
    public boolean eval(Object object) {

      if (object instanceof ResourceReference == false)
        return false;

      if (((ResourceReference) object).getAuthorization() != null)
        return true;

      return false;
    }
    /**
     * Reports ResourceReference as the only type this predicate can match.
     */
    public Class baseType(){
      return ResourceReference.class;
    }
  }
  void handleResourceRef(Element parent, Namespace namespace) {
    // Only references with an authorization are selected here; the rest go to
    // handleResourceEnvRef.
    ResourceReference[] resourceReferenceArray = (ResourceReference[]) namespace.selectModelElements(new AuthorizedResourcePredicate());
    for (int i = 0; i < resourceReferenceArray.length; i++) {
      handleResourceRef(parent, resourceReferenceArray[i]);
    }
  }

  void handleResourceRef(Element parent, ResourceReference resourceReference) {
    Element resourceRef = newElement(parent, "resource-ref");
    appendPCDataOpt(resourceRef, "res-ref-name", resourceReference.getName());
    appendPCDataOpt(resourceRef, "jndi-name", resourceReference.getJndiName());
    // A resource-principal is added only when both user name and password are non-null; either one
    // alone is not written.
    if ((resourceReference.getUsername() != null) && (resourceReference.getPassword() != null)) {
      Element resourcePrincipal = newElement(resourceRef, "resource-principal");
      appendPCDataOpt(resourcePrincipal, "principal", resourceReference.getUsername());
      appendPCDataOpt(resourcePrincipal, "password", resourceReference.getPassword());
    }
    
    // Mail settings are nested under the same resource-ref only when the reference carries a mail
    // configuration.
    if (resourceReference.getMailResourceConf() != null) {
      MailResourceConf mailResourceConf = resourceReference.getMailResourceConf();
      Element mailResourceConfElement = newElement(resourceRef, "mail-resource-conf");
      appendPCDataOpt(mailResourceConfElement, "name", mailResourceConf.getName());
      appendPCDataOpt(mailResourceConfElement, "mail-from", mailResourceConf.getMailFrom());
      appendPCDataOpt(mailResourceConfElement, "mail-host", mailResourceConf.getMailHost());
    }
  }

  // Selects resource references without an authorization.
  class UnauthorizedResourcePredicate implements Predicate {
    
    /**
     * The complement of AuthorizedResourcePredicate: non-ResourceReference objects and references
     * with an authorization are rejected.
     */
    public boolean eval(Object object) {

      if (object instanceof ResourceReference == false)
        return false;

      if (((ResourceReference) object).getAuthorization() == null)
        return true;

      return false;
    }
    public Class baseType(){
      return ResourceReference.class;
    }
  }
  void handleResourceEnvRef(Element parent, Namespace namespace) {
    // References with a null authorization become resource-env-ref elements holding only a name
    // and a JNDI name.
    ResourceReference[] resourceReferenceArray = (ResourceReference[]) namespace.selectModelElements(new UnauthorizedResourcePredicate());
    for (int i = 0; i < resourceReferenceArray.length; i++) {
      handleResourceEnvRef(parent, resourceReferenceArray[i]);
    }
  }

  void handleResourceEnvRef(Element parent, ResourceReference resourceReference) {
    Element resourceEnvRef = newElement(parent, "resource-env-ref");

    appendPCDataOpt(resourceEnvRef, "resource-env-ref-name", resourceReference.getName());
    appendPCDataOpt(resourceEnvRef, "jndi-name", resourceReference.getJndiName());
  }


  /**
   * Application clients exist only inside an archive; each one gets an application-client element
   * with its URI and the same four reference sections a web app gets, in the same order.
   */
  void handleApplicationClient(Element parent, J2EEModule moduleRoot) {

    if (moduleRoot instanceof EnterpriseArchive == false) {
      return;
    }

    EnterpriseArchive enterpriseArchive = (EnterpriseArchive) moduleRoot;
    J2EEModule[] modules = enterpriseArchive.getModules();

    for (int i = 0; i < modules.length; i++) {
      if (modules[i] instanceof ApplicationClient) {
        ApplicationClient applicationClient = (ApplicationClient) modules[i];
        Element element = newElement(parent, "application-client");

        appendPCDataOpt(element, "uri", applicationClient.getURI());

        // Handle env-entry elements.
        handleEnvEntry(element, applicationClient);

        // Handle ejb-ref elements.
        handleEjbRef(element, applicationClient);

        // Handle resource-ref elements.
        handleResourceRef(element, applicationClient);

        // Handle resource-env-ref elements.
        handleResourceEnvRef(element, applicationClient);
      }
    }
  }


  void handleConnector(Element parent, J2EEModule moduleRoot) {
  }
}
