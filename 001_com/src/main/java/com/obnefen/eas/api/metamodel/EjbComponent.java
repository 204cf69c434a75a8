/*
 * Declares the deployment-model view of an enterprise bean: its interface and implementation
 * classes, JNDI names, pool sizes, idle timeout, clustering, security role mappings, run-as
 * identity, IOR security and web service endpoint, plus the operations it exposes. Through
 * J2EEComponent it is a namespace tied to a container, and through JavaCompEntriesHolder it also
 * supplies the references and environment entries of its component environment. The entity,
 * message-driven and session subtypes add their own fields, and three boolean checks report which
 * of these kinds a bean is.
 */
package com.obnefen.eas.api.metamodel;

import java.util.Map;

/**
 * The ejb component element of the deployment model.
 */
public interface EjbComponent extends J2EEComponent, JavaCompEntriesHolder {
	/**
	 * Values for setTransactionScope; the interface itself does not limit the argument to these
	 * two strings.
	 */
	public static final String TX_SCOPE_DISTRIBUTED = "Distributed";
	public static final String TX_SCOPE_LOCAL = "Local";

	/**
	 * Pairs the role name given as specReferenceRole with a SecurityRole; getSecurityRoleMapping
	 * takes the same string to read one back, and getSecurityRoleMap returns the whole map.
	 */
	public void addSecurityRoleMapping(String specReferenceRole, SecurityRole serviceSecurityRole);

	public void addWebServiceReference(WebServiceReference webServiceReference);

	public int getDefaultPoolSize();

	public String getDisplayName();

	public Class getHomeInterfaceClass();

	public String getHomeJndiName();

	public IORSecurityConfig getIORSecurityConfig();

	public int getIdleTimeout();

	public Class getImplementationClass();

	public String getLargeIcon();

	public Class getLocalHomeInterfaceClass();

	public String getLocalHomeJndiName();

	public Class getLocalInterfaceClass();

	public int getMaxPoolSize();

	public EjbOperation[] getOperations();

	/**
	 * Returns the operations the predicate selects; for example, new NamePredicate("create") keeps
	 * those whose getName() equals "create", since every EjbOperation is a ModelElement.
	 */
	public EjbOperation[] getOperations(Predicate predicate);

	public Class getRemoteInterfaceClass();

	public SecurityRole getRunAsIdentity();

	public String getRunAsPrincipalName();

	public Map getSecurityRoleMap();

	public SecurityRole getSecurityRoleMapping(String specReferenceRole);

	public String getSmallIcon();

	public WebserviceEndpoint getWebserviceEndpoint();

	public boolean isClustered();

	public boolean isEntityComponent();

	public boolean isMessageDrivenComponent();

	public boolean isSessionComponent();

	public void setCallRouterClassName(String callRouterClassName);

	public void setClustered(boolean clustered);

	public void setDefaultPoolSize(int defaultPoolSize);

	public void setDisplayName(String displayName);

	public void setHomeInterfaceClass(Class homeInterfaceClass);

	public void setHomeJndiName(String homeJndiName);

	public void setIORSecurityConfig(IORSecurityConfig iorSecurityConfig);

	public void setIdleTimeout(int idleTimeOut);

	public void setImplementationClass(Class implementationClass);

	public void setLocalHomeInterfaceClass(Class localHomeInterfaceClass);

	public void setLocalHomeJndiName(String localHomeJndiName);

	public void setLocalInterfaceClass(Class localInterfaceClass);

	public void setMaxPoolSize(int maxPoolSize);

	public void setRemoteInterfaceClass(Class remoteInterfaceClass);

	public void setRunAsIdentity(SecurityRole runAsIdentity);

	public void setRunAsPrincipalName(String runAsPrincipalName);

	public void setTransactionScope(String name);

	public void setWebserviceEndpoint(WebserviceEndpoint webserviceEndpoint);
}
