package com.obnefen.eas.api.metamodel;

import java.util.Map;

public interface EjbComponent extends J2EEComponent, JavaCompEntriesHolder {
	public static final String TX_SCOPE_DISTRIBUTED = "Distributed";
	public static final String TX_SCOPE_LOCAL = "Local";

	public void addSecurityRoleMapping(String name, SecurityRole securityRole);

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

	public EjbOperation[] getOperations(Predicate predicate);

	public Class getRemoteInterfaceClass();

	public SecurityRole getRunAsIdentity();

	public String getRunAsPrincipalName();

	public Map getSecurityRoleMap();

	public Object getSecurityRoleMapping(String name);

	public String getSmallIcon();

	public WebserviceEndpoint getWebserviceEndpoint();

	public boolean isClustered();

	public boolean isEntityComponent();

	public boolean isMessageDrivenComponent();

	public boolean isSessionComponent();

	public void setCallRouterClassName(String name);

	public void setClustered(boolean flag);

	public void setDefaultPoolSize(int value);

	public void setDisplayName(String name);

	public void setHomeInterfaceClass(Class aClass);

	public void setHomeJndiName(String name);

	public void setIORSecurityConfig(IORSecurityConfig iORSecurityConfig);

	public void setIdleTimeout(int value);

	public void setImplementationClass(Class aClass);

	public void setLocalHomeInterfaceClass(Class aClass);

	public void setLocalHomeJndiName(String name);

	public void setLocalInterfaceClass(Class aClass);

	public void setMaxPoolSize(int value);

	public void setRemoteInterfaceClass(Class aClass);

	public void setRunAsIdentity(SecurityRole securityRole);

	public void setRunAsPrincipalName(String name);

	public void setTransactionScope(String name);

	public void setWebserviceEndpoint(WebserviceEndpoint webserviceEndpoint);
}
