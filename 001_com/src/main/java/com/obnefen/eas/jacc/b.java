/*
 * Translates a module's metamodel into JACC policy statements and records, per policy context,
 * which principals each security role maps to. configure clears the policy configuration named by
 * the module's qualified name. It then walks the module with a visitor that sends web applications
 * to handleWebApplication and EJB jars to handleEjbJar, and stores roles in the shared static role
 * map; last, it commits and refreshes the platform Policy. handleWebApplication builds qualified
 * URL patterns first and grants excluded, role and unchecked permissions for each constraint. It
 * tracks which methods each pattern already covers and grants the uncovered remainder as
 * unchecked; handleEjbJar does the same job for EJB methods and role references.
 */
package com.obnefen.eas.jacc;

import com.obnefen.eas.api.metamodel.AuthConstraint;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.EmptyMetaModelVisitor;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.SecurityConstraint;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebComponent;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.eas.api.metamodel.WebResourceCollection;

import java.lang.reflect.Method;
import java.security.Policy;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.jacc.EJBMethodPermission;
import javax.security.jacc.EJBRoleRefPermission;
import javax.security.jacc.PolicyConfiguration;
import javax.security.jacc.PolicyConfigurationFactory;
import javax.security.jacc.PolicyContextException;
import javax.security.jacc.WebResourcePermission;
import javax.security.jacc.WebRoleRefPermission;
import javax.security.jacc.WebUserDataPermission;

import org.apache.log4j.Category;

import sun.security.provider.PolicyParser;

public class b
{
  private static final Category log = Category.getInstance(b.class);

  /**
   * The set of HTTP methods this class treats as "all": addToCovered substitutes it for a null
   * method list, and complementaryMethods subtracts covered methods from it.
   */
  static final String[] ANY_HTTP_METHOD = { "OPTIONS", "GET", "HEAD", "POST", "PUT", "DELETE", "TRACE" };

  /**
   * Role-to-principal maps keyed by policy ID and shared by every instance; getRoleMap
   * synchronizes on this map when it reads or creates entries.
   */
  static HashMap roleMaps = new HashMap();
  PolicyConfigurationFactory policyConfigurationFactory;

  public b()
    throws PolicyContextException, ClassNotFoundException
  {
    // Loads the JACC provider's factory class as configured for the platform; if that class cannot
    // be loaded, the failure surfaces as ClassNotFoundException.
    this.policyConfigurationFactory = PolicyConfigurationFactory.getPolicyConfigurationFactory();
  }

  /**
   * configure keys both the JACC configuration and the static role map by this value, so the same
   * module always addresses the same pair.
   */
  protected String getPolicyID(J2EEModule module)
  {
    return module.getQualifiedName();
  }

  /**
   * Passing true asks the factory, per JACC, to remove every statement from the configuration for
   * policyId and return it open; nothing is committed here, and the static role map entry is left
   * in place.
   */
  public void unconfigure(String policyId)
    throws PolicyContextException
  {
    this.policyConfigurationFactory.getPolicyConfiguration(policyId, true);
  }

  public void configure(J2EEModule module)
    throws PolicyContextException
  {
    String policyId = getPolicyID(module);
    // true discards statements from an earlier configure of the same module, so a repeated
    // deployment starts from an empty configuration.
    PolicyConfiguration policyConf = this.policyConfigurationFactory.getPolicyConfiguration(policyId, true);

    // Created on first use; the visitor below fills it with role names mapped to principal
    // entries.
    Map roleMap = getRoleMap(policyId, true);

    // The visitor only logs a PolicyContextException raised for an application or jar, so commit
    // still runs after a partial failure.
    module.accept(new EmptyMetaModelVisitor() {
      public void visit(WebApplication application) {
        try { b.this.handleWebApplication((WebConApplication)application, policyConf);
        }
        catch (PolicyContextException e) {
          b.log.error("Failure configuring JACC provider", e);
        }
      }

      public void visit(EjbJar jar) {
        try { b.this.handleEjbJar(jar, policyConf);
        }
        catch (PolicyContextException e) {
          b.log.error("Failure configuring JACC provider", e);
        }
      }

      public void visit(SecurityRole role) {
        String roleName = role.getName();
        String[] principalNames = role.getPrincipalNames();
        Class principalClass = role.getPrincipalClass();
        // Roles without a principal class fall back to the java.security.Principal class name for
        // their entries.
        if (principalClass == null) principalClass = Principal.class;

        // One entry per principal name: names {p1, p2} with no class give two entries of class
        // java.security.Principal. A later role with the same name replaces this array.
        PolicyParser.PrincipalEntry[] entries = new PolicyParser.PrincipalEntry[principalNames.length];
        for (int i = 0; i < principalNames.length; i++)
          entries[i] = new PolicyParser.PrincipalEntry(principalClass.getName(), principalNames[i]);
        roleMap.put(roleName, entries);
      }
    });
    // Commit puts the configuration in service; the refresh afterwards makes the installed Policy
    // reload it.
    policyConf.commit();
    Policy.getPolicy().refresh();
  }

  /**
   * Returns the role map for policyId, creating and storing an empty one only when create is true;
   * with create false, an unknown ID yields null.
   */
  public static Map getRoleMap(String policyId, boolean create) {
    synchronized (roleMaps) {
      Map roleMap = (Map)roleMaps.get(policyId);
      if ((roleMap == null) && (create)) {
        roleMap = new HashMap();
        roleMaps.put(policyId, roleMap);
      }
      return roleMap;
    }
  }

  protected void handleWebApplication(WebConApplication application, PolicyConfiguration configuration) throws PolicyContextException {
    SecurityConstraint[] constraints = application.getSecurityConstraints();
    // Needed before the loop, because each permission below is named by the qualified form of its
    // pattern, not the raw pattern.
    Map qualifiedUrls = collectQualifiedUrls(constraints);
    // Both maps record, per URL pattern, which HTTP methods have been handled. "/" is seeded with
    // an empty set, so the default pattern gets an unchecked grant afterwards unless constraints
    // cover all seven of its methods.
    HashMap resourceCovered = new HashMap();
    resourceCovered.put("/", new HashSet());
    HashMap userDataCovered = new HashMap();
    userDataCovered.put("/", new HashSet());
    for (int i = 0; i < constraints.length; i++) {
      if ((log.isDebugEnabled()) && (constraints[i].getDisplayName() != null)) log.debug(new StringBuffer("SecurityConstraint display name: ").append(constraints[i].getDisplayName()).toString());
      AuthConstraint authConstraint = constraints[i].getAuthConstraint();
      WebResourceCollection[] collections = constraints[i].getWebResourceCollections();
      for (int k = 0; k < collections.length; k++) {
        String[] httpMethods = collections[k].getHttpMethods();
        String[] urlPatterns = collections[k].getUrlPatterns();
        for (int l = 0; l < urlPatterns.length; l++) {
          String qualifiedUrl = (String)qualifiedUrls.get(urlPatterns[l]);
          if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append("Adding auth constraint ").append(authConstraint).append(" for uri ").append(urlPatterns[l]).append(", methods ").append(presentHTTPMethods(httpMethods)).append(", qualified url ").append(qualifiedUrl).toString());
          }
          // httpMethods may be null here; per JACC, a null method array names all HTTP methods,
          // which is why addToCovered treats null as ANY_HTTP_METHOD.
          WebResourcePermission resourcePermission = new WebResourcePermission(qualifiedUrl, httpMethods);

          String transportGuarantee = constraints[i].getTransportGuarantee();
          String connectionType = null;
          // The transport guarantee maps to a JACC connection type, INTEGRAL or CONFIDENTIAL;
          // null, "none" or any other value leave it null, meaning no transport requirement.
          if ((transportGuarantee != null) && (!"none".equalsIgnoreCase(transportGuarantee))) {
            if ("integral".equalsIgnoreCase(transportGuarantee)) connectionType = "INTEGRAL";
            else if ("confidential".equalsIgnoreCase(transportGuarantee)) connectionType = "CONFIDENTIAL";
          }

          WebUserDataPermission userDataPermission = new WebUserDataPermission(qualifiedUrl, httpMethods, connectionType);

          // A present but empty auth constraint denies access: both permissions go to the excluded
          // policy, and their methods count as covered so they are not granted as unchecked later.
          if ((authConstraint != null) && (authConstraint.isEmpty())) {
            if (log.isDebugEnabled()) log.debug(new StringBuffer().append("addToExcludedPolicy(WebResourcePermission(\"").append(qualifiedUrl).append("\", ").append(presentHTTPMethods(httpMethods)).append("))").toString());
            addToCovered(resourceCovered, urlPatterns[l], httpMethods);
            configuration.addToExcludedPolicy(resourcePermission);

            addToCovered(userDataCovered, urlPatterns[l], httpMethods);
            configuration.addToExcludedPolicy(userDataPermission);
          }
          else {
            // Role-constrained access: the resource permission is granted to each listed role.
            if (authConstraint != null) {
              SecurityRole[] roles = authConstraint.getSecurityRoles();

              for (int j = 0; j < roles.length; j++) {
                if (log.isDebugEnabled()) log.debug(new StringBuffer().append("addToRole(").append(roles[j].getName()).append(", WebResourcePermission(\"").append(qualifiedUrl).append("\", ").append(presentHTTPMethods(httpMethods)).append("))").toString());
                configuration.addToRole(roles[j].getName(), resourcePermission);
              }

              // With a transport requirement, the user data permission is granted unchecked and
              // its methods are marked covered, so the remainder pass only adds a connection-free
              // grant for the other methods.
              if (connectionType != null) {
                if (log.isDebugEnabled()) log.debug(new StringBuffer().append("addToUnchecked(WebUserDataPermission(\"").append(qualifiedUrl).append("\", ").append(presentHTTPMethods(httpMethods)).append(", ").append(connectionType).append("))").toString());
                configuration.addToUncheckedPolicy(userDataPermission);
                addToCovered(userDataCovered, urlPatterns[l], httpMethods);
              } else {
                // The empty array only makes sure the pattern has an entry. No methods become
                // covered, so unless another constraint covers some, the remainder pass grants all
                // methods unchecked with no connection type.
                addToCovered(userDataCovered, urlPatterns[l], new String[0]);
              }

              addToCovered(resourceCovered, urlPatterns[l], httpMethods);
            } else {
              // No auth constraint at all: nothing is covered, so the remainder pass makes this
              // pattern unchecked for both permission types.
              addToCovered(resourceCovered, urlPatterns[l], new String[0]);

              addToCovered(userDataCovered, urlPatterns[l], new String[0]);
            }
          }
        }
      }
    }
    String[] uncoveredMethods;
    Iterator iterator = resourceCovered.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      String pattern = (String)entry.getKey();
      Set coveredMethods = (Set)entry.getValue();
      String qualifiedUrl = (String)qualifiedUrls.get(pattern);
      // An empty covered set becomes null, which JACC reads as every method; otherwise the
      // complement is granted. Covered {GET, POST}, for instance, leaves OPTIONS, HEAD, PUT,
      // DELETE and TRACE unchecked.
      if (coveredMethods.size() == 0) {
        uncoveredMethods = (String[])null;
      }
      else
        uncoveredMethods = complementaryMethods((String[])coveredMethods.toArray(new String[0]));
      // All seven methods are covered, so nothing remains to grant.
      if ((uncoveredMethods != null) && (uncoveredMethods.length <= 0)) continue;
      if (log.isDebugEnabled()) log.debug(new StringBuffer().append("addToUncheckedPolicy(WebResourcePermission(\"").append(qualifiedUrl).append("\", ").append(presentHTTPMethods(uncoveredMethods)).append("))").toString());
      configuration.addToUncheckedPolicy(new WebResourcePermission(qualifiedUrl, uncoveredMethods));
    }

    iterator = userDataCovered.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      String pattern = (String)entry.getKey();
      Set coveredMethods = (Set)entry.getValue();
      String qualifiedUrl = (String)qualifiedUrls.get(pattern);
      if (coveredMethods.size() == 0) {
        uncoveredMethods = (String[])null;
      }
      else
        uncoveredMethods = complementaryMethods((String[])coveredMethods.toArray(new String[0]));
      if ((uncoveredMethods != null) && (uncoveredMethods.length <= 0)) continue;
      if (log.isDebugEnabled()) log.debug(new StringBuffer().append("addToUnchecked(WebUserDataPermission(\"").append(qualifiedUrl).append("\", ").append(presentHTTPMethods(uncoveredMethods)).append("))").toString());
      // The null connection type lets the uncovered methods be requested over any transport.
      configuration.addToUncheckedPolicy(new WebUserDataPermission(qualifiedUrl, uncoveredMethods, null));
    }

    SecurityRole[] securityRoles = application.getSecurityRoles();

    WebComponent[] components = application.getComponents();
    for (int j = 0; j < components.length; j++) {
      // Components whose names start with "obnefen_default" get no role reference permissions.
      if (components[j].getName().startsWith("obnefen_default"))
      {
        continue;
      }

      // Each entry maps a role reference name used by the component to the SecurityRole it links
      // to; the role-ref permission is granted to that role.
      Map securityRoleMap = components[j].getSecurityRoleMap();
      HashSet mappedRoles = new HashSet();
      Iterator roleIterator = securityRoleMap.entrySet().iterator();
      while (roleIterator.hasNext()) {
        Map.Entry roleEntry = (Map.Entry)roleIterator.next();
        String roleRefName = (String)roleEntry.getKey();
        SecurityRole securityRole = (SecurityRole)roleEntry.getValue();
        WebRoleRefPermission roleRefPermission = new WebRoleRefPermission(components[j].getName(), roleRefName);

        if (log.isDebugEnabled()) log.debug(new StringBuffer().append("addToRole(").append(securityRole).append(", WebRoleRefPermission(").append(components[j].getName()).append(", ").append(roleRefName).append("))").toString());
        configuration.addToRole(securityRole.getName(), roleRefPermission);
        mappedRoles.add(securityRole);
      }
      // Every application role is also granted, for this component, a role-ref permission named
      // after the role itself; names found in mappedRoles are skipped.
      for (int k = 0; k < securityRoles.length; k++) {
        String roleName = securityRoles[k].getName();
        if (mappedRoles.contains(roleName)) {
          continue;
        }
        WebRoleRefPermission roleRefPermission = new WebRoleRefPermission(components[j].getName(), roleName);

        if (log.isDebugEnabled()) log.debug(new StringBuffer().append("addToRole(WebRoleRefPermission(").append(components[j].getName()).append(", ").append(roleName).append("))").toString());
        configuration.addToRole(roleName, roleRefPermission);
      }
    }
  }

  /**
   * Marks methods as covered for pattern and creates the pattern's set on first use; null means
   * all seven methods, while an empty array only creates the entry.
   */
  private void addToCovered(Map covered, String pattern, String[] methods)
  {
    Set coveredMethods = (Set)covered.get(pattern);
    if (coveredMethods == null) {
      coveredMethods = new HashSet();
      covered.put(pattern, coveredMethods);
    }

    if (methods == null) methods = ANY_HTTP_METHOD;

    for (int i = 0; i < methods.length; i++)
      coveredMethods.add(methods[i]);
  }

  /**
   * Returns the standard methods not present in methods, compared case-insensitively; null or
   * empty input returns ANY_HTTP_METHOD itself. The result is sized ANY_HTTP_METHOD.length minus
   * methods.length, so each given method is expected to match exactly one standard name.
   */
  private String[] complementaryMethods(String[] methods)
  {
    String[] result;
    if ((methods == null) || (methods.length == 0)) {
      result = ANY_HTTP_METHOD;
    }
    else {
      result = new String[ANY_HTTP_METHOD.length - methods.length];
      int i = 0;
      for (int j = 0; j < ANY_HTTP_METHOD.length; j++) {
        int k;
        for (k = 0; k < methods.length; k++) {
          if (methods[k].equalsIgnoreCase(ANY_HTTP_METHOD[j])) break;
        }
        if (k >= methods.length)
          result[(i++)] = ANY_HTTP_METHOD[j];
      }
    }
    return result;
  }

  /**
   * Formats methods for debug output: null or empty prints "*"; otherwise a comma-separated list,
   * so {GET, POST} gives "GET, POST".
   */
  private String presentHTTPMethods(String[] methods)
  {
    if ((methods == null) || (methods.length == 0)) return "*";
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < methods.length; i++) {
      buffer.append(methods[i]);
      if (i < methods.length - 1) buffer.append(", ");
    }
    return buffer.toString();
  }

  // Maps each URL pattern to its qualified form: the pattern followed by the ':'-separated patterns it must exclude.
  Map collectQualifiedUrls(SecurityConstraint[] constraints)
  {
    Map qualifiedUrls = new HashMap();
    ArrayList pathPrefixList = new ArrayList();
    ArrayList extensionList = new ArrayList();
    ArrayList exactList = new ArrayList();
    for (int i = 0; i < constraints.length; i++) {
      WebResourceCollection[] collections = constraints[i].getWebResourceCollections();
      for (int m = 0; m < collections.length; m++) {
        String[] urlPatterns = collections[m].getUrlPatterns();
        for (int n = 0; n < urlPatterns.length; n++) {
          String pattern = urlPatterns[n];
          if (pattern.equals("/"))
            continue;
          if (pattern.startsWith("*."))
            extensionList.add(pattern.substring(2));
          else if ((pattern.startsWith("/")) && (pattern.endsWith("/*")))
            pathPrefixList.add(pattern.substring(0, pattern.length() - 1));
          else {
            exactList.add(pattern);
          }
        }
      }
    }

    String[] pathPrefixes = new String[pathPrefixList.size()];
    pathPrefixList.toArray(pathPrefixes);
    String[] extensions = new String[extensionList.size()];
    extensionList.toArray(extensions);
    String[] exacts = new String[exactList.size()];
    exactList.toArray(exacts);

    for (int j = 0; j < pathPrefixes.length; j++) {
      String prefix = pathPrefixes[j];
      StringBuffer buffer = new StringBuffer(new StringBuffer(String.valueOf(prefix)).append('*').toString());
      for (int m = 0; m < pathPrefixes.length; m++) {
        String otherPrefix = pathPrefixes[m];
        if (subsumes(prefix, otherPrefix)) {
          buffer.append(':');
          buffer.append(otherPrefix);
        }
      }
      for (int m = 0; m < exacts.length; m++) {
        String exact = exacts[m];
        if (subsumes(prefix, exact)) {
          buffer.append(':');
          buffer.append(exact);
        }
      }
      qualifiedUrls.put(new StringBuffer(String.valueOf(prefix)).append("*").toString(), buffer.toString());
    }

    for (int k = 0; k < extensions.length; k++) {
      String extension = extensions[k];
      StringBuffer buffer = new StringBuffer("*." + extension);
      for (int m = 0; m < pathPrefixes.length; m++) {
        buffer.append(':');
        buffer.append(new StringBuffer(String.valueOf(pathPrefixes[m])).append('*').toString());
      }
      for (int m = 0; m < exacts.length; m++) {
        String exact = exacts[m];
        if (exact.endsWith(new StringBuffer(".").append(extension).toString())) {
          buffer.append(':');
          buffer.append(exact);
        }
      }
      qualifiedUrls.put(new StringBuffer("*.").append(extension).toString(), buffer.toString());
    }

    int n;
    // Exact patterns are their own qualified form; nothing is excluded from them.
    for (n = 0; n < exacts.length; n++) {
      qualifiedUrls.put(exacts[n], exacts[n]);
    }

    StringBuffer defaultBuffer = new StringBuffer("/");

    for (n = 0; n < pathPrefixes.length; n++) {
      defaultBuffer.append(':');
      defaultBuffer.append(pathPrefixes[n]);
      defaultBuffer.append('*');
    }
    for (n = 0; n < exacts.length; n++) {
      defaultBuffer.append(':');
      defaultBuffer.append(exacts[n]);
    }
    for (n = 0; n < extensions.length; n++) {
      defaultBuffer.append(":*.");
      defaultBuffer.append(extensions[n]);
    }
    qualifiedUrls.put("/", defaultBuffer.toString());

    return qualifiedUrls;
  }

  /**
   * True when pattern lies under prefix, that is, when it starts with prefix or prefix is pattern
   * plus a trailing slash; so "/a/" subsumes both "/a/b" and "/a". A pattern equal to the prefix
   * is not subsumed, which keeps a prefix from excluding itself.
   */
  protected static boolean subsumes(String prefix, String pattern)
  {
    if (prefix.equals(pattern)) return false;
    if (pattern.startsWith(prefix)) return true;
    if ((prefix.length() == pattern.length() + 1) && (prefix.equals(new StringBuffer(String.valueOf(pattern)).append('/').toString())))
    {
      return true;
    }return false;
  }

  protected void handleEjbJar(EjbJar jar, PolicyConfiguration configuration) throws PolicyContextException {
    EjbComponent[] components = (EjbComponent[])jar.selectModelElements(new TypePredicate(EjbComponent.class), new EjbComponent[0]);

    for (int i = 0; i < components.length; i++) {
      EjbOperation[] operations = components[i].getOperations();
      for (int j = 0; j < operations.length; j++) {
        String[] parameterNames;
        String interfaceType;
        // The interface type follows two flags: remote and home gives Home, remote only gives
        // Remote, home only gives LocalHome, and neither gives Local.
        if (operations[j].isRemoteOperation()) {
          if (operations[j].isHomeOperation()) interfaceType = "Home"; else
            interfaceType = "Remote";
        }
        else if (operations[j].isHomeOperation()) interfaceType = "LocalHome"; else {
          interfaceType = "Local";
        }
        Method method = operations[j].getMethod();
        // Without a reflected Method no signature can be built, so this operation gets no
        // permission; the component's role references below are still processed.
        if (method == null) {
          log.warn(new StringBuffer("Cannot find method for ").append(operations[j]).toString());
          continue;
        }
        Class[] parameterTypes = method.getParameterTypes();

        // The signature is the list of parameter class names: parameters (String, int) give
        // {java.lang.String, int}.
        if (parameterTypes.length != 0) {
          parameterNames = new String[parameterTypes.length];
          for (int k = 0; k < parameterTypes.length; k++)
            parameterNames[k] = parameterTypes[k].getName();
        } else {
          parameterNames = (String[])null;
        }

        EJBMethodPermission methodPermission = new EJBMethodPermission(components[i].getName(), operations[j].getName(), interfaceType, parameterNames);

        // Exclusion wins over unchecked, which wins over role grants, so an operation lands in at
        // most one of the three policies.
        if (operations[j].isExcluded()) {
          if (log.isDebugEnabled()) log.debug(new StringBuffer("addToExcludedPolicy(EJBMethodPermission(").append(components[i].getName()).append(", ").append(operations[j].getName()).append(", ").append(interfaceType).append(", ").append((Object)parameterNames).append("))").toString());
          configuration.addToExcludedPolicy(methodPermission);
        }
        else if (operations[j].isUnchecked()) {
          if (log.isDebugEnabled()) log.debug(new StringBuffer("addToUncheckedPolicy(EJBMethodPermission(").append(components[i].getName()).append(", ").append(operations[j].getName()).append(", ").append(interfaceType).append(", ").append((Object)parameterNames).append("))").toString());
          configuration.addToUncheckedPolicy(methodPermission);
        }
        else {
          SecurityRole[] roles = operations[j].getSecurityRoles();
          for (int m = 0; m < roles.length; m++) {
            if (log.isDebugEnabled()) log.debug(new StringBuffer("addToRole(EJBMethodPermission(").append(roles[m].getName()).append(", ").append(components[i].getName()).append(", ").append(operations[j].getName()).append(", ").append(interfaceType).append(", ").append((Object)parameterNames).append("))").toString());
            configuration.addToRole(roles[m].getName(), methodPermission);
          }
        }
      }
      // Each role-reference entry grants an EJBRoleRefPermission for the reference name to the
      // role named by the entry's value; unlike web components, declared roles get no self-named
      // role-ref here.
      Map securityRoleMap = components[i].getSecurityRoleMap();
      Iterator roleIterator = securityRoleMap.entrySet().iterator();
      while (roleIterator.hasNext()) {
        Map.Entry roleEntry = (Map.Entry)roleIterator.next();
        String roleRefName = (String)roleEntry.getKey();
        com.obnefen.eas.ejb.metamodel.b role = (com.obnefen.eas.ejb.metamodel.b)roleEntry.getValue();
        EJBRoleRefPermission roleRefPermission = new EJBRoleRefPermission(components[i].getName(), roleRefName);

        configuration.addToRole(role.getName(), roleRefPermission);
      }
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      String[] patterns = { "/a/*", "/b/*", "/a", "/b", "*.asp" };
    }
  }
}
