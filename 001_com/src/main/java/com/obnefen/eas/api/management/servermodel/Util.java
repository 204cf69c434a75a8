/*
 * Builds JMX object name strings of the form domain:j2eeType=Type,name=value,Parent=value for each
 * kind of managed server resource, and parses the name key back out of such a string. Every create
 * method starts with the shared static domain, then appends fixed keys for the resource and its
 * parent objects (server, system container, owning resource), then passes the caller's extra
 * key/value pairs to appendProperties. The domain is read on every call, so changing it with
 * setDefaultDomainName affects only names built after the change. A separate helper maps one set
 * of integer state codes onto another.
 */
package com.obnefen.eas.api.management.servermodel;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Holds only static members and has no abstract methods, so callers use the methods through the
 * class name and never create an instance.
 */
public abstract class Util {

	/**
	 * Serves both as the ObjectName domain before the colon and, in createDomainName, as the value
	 * of the domain object's name key.
	 */
	static String defaultDomainName = "Obnefen";

	/**
	 * Strings built afterwards parse as ObjectName only if the new domain has no colon, because
	 * the domain part of an ObjectName ends at the first colon.
	 */
	public static void setDefaultDomainName(String aDomainName) {
		defaultDomainName = aDomainName;
	}

	public static String getDefaultDomainName() {
		return defaultDomainName;
	}

	/**
	 * Parses the whole string with ObjectName, so bad syntax throws MalformedObjectNameException
	 * even when a name key is present. For example, "Obnefen:j2eeType=J2EEServer,name=srv1" yields
	 * "srv1", and a valid name without a name key yields null.
	 */
	public static String getNamePart(String objectName)
			throws MalformedObjectNameException {
		return new ObjectName(objectName).getKeyProperty("name");
	}

	/**
	 * Each entry is written as ",key=value", so the buffer must already end with at least one
	 * key=value pair. Keys and values are appended as is, without quoting. A key that repeats one
	 * of the fixed keys, such as name, produces a string that ObjectName rejects.
	 */
	static void appendProperties(StringBuffer buffer, Hashtable properties) {
		if (properties != null) {
			// Order follows Hashtable iteration order, not insertion order. Two calls with the
			// same entries can therefore give strings that differ in key order. ObjectName still
			// treats such strings as equal names.
			Set set = properties.keySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				// The casts throw ClassCastException if a key or value is not a String.
				String key = (String) it.next();
				String value = (String) properties.get(key);
				buffer.append(",");
				buffer.append(key);
				buffer.append("=");
				buffer.append(value);
			}
		}
	}

	// Domain
	public static String createDomainName(Hashtable properties) {
		// The domain appears twice in the result; with the default domain and no properties it
		// gives "Obnefen:j2eeType=J2EEDomain,name=Obnefen".
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=J2EEDomain,name=");
		sb.append(defaultDomainName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// J2EEServer
	public static String createServerName(String serverName, Hashtable properties) {
		// For example, server "srv1" with the property {a=b} gives
		// "Obnefen:j2eeType=J2EEServer,name=srv1,a=b".
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=J2EEServer,name=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// J2EESystemContainer
	public static String createSystemContainerName(String serverName,
			String systemContainerName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=J2EESystemContainer,name=");
		sb.append(systemContainerName);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// JVM
	public static String createJVMName(String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=JVM,name=");
		// The name comes from the running VM's java.vm.name property, not from an argument, so
		// every JVM name built in one process has the same name key. Only the server key sets them
		// apart.
		sb.append(System.getProperty("java.vm.name"));
		sb.append(",J2EEServer=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// HSQLDB
	public static String createHSQLDBName(String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		// The name value is fixed, so two calls with the same server and properties always produce
		// the same string.
		sb.append(":j2eeType=EmbeddedDB,name=hypersonic");
		sb.append(",J2EEServer=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// Node
	public static String createNodeName(String serverName, Hashtable properties) {
		if (properties == null) {
			properties = new Hashtable();
		}

		// Stays "localhost" when the local host lookup throws; the catch below swallows every
		// exception, so the method never fails on lookup.
		String hostname = "localhost";
		try {
			// Only the host name is used, so nodes on different hosts that share a host name get
			// identical strings for the same server.
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (Exception x) {
		}

		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=Node,name=");
		sb.append(hostname);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// JTAResource
	public static String createJTAName(String name, String serverName,
			Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=JTAResource,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// ThreadPoolResource
	public static String createThreadPoolResourceName(String name,
			String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=ThreadPoolResource,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// ThreadPool
	public static String createThreadPoolName(String name, String threadPool,
			String serverName, Hashtable properties) {
		// The threadPool argument is written under the ThreadPoolResource key, linking the pool to
		// its parent resource name.
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=ThreadPool,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",ThreadPoolResource=");
		sb.append(threadPool);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// ORBResource
	public static String createORBResourceName(String name,
			String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=ORBResource,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// JDBCResource
	public static String createJDBCResourceName(String name,
			String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=JDBCResource,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// Statistics
	public static String createStatisticsKernletName(String serverName,
			Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=Statistics,name=");
		// The name value is fixed, so only serverName and properties set one statistics name apart
		// from another.
		sb.append("StatisticsKernlet");
		sb.append(",J2EEServer=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// JDBCDataSource
	public static String createJDBCDataSourceName(String name,
			String jdbcResourceName, String serverName, Hashtable properties) {
		// JDBC children such as data sources, type mappings, drivers and pooled data sources all
		// carry a JDBCResource key with the parent resource's name, alongside J2EEServer.
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=JDBCDataSource,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",JDBCResource=");
		sb.append(jdbcResourceName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// CMPTypeMapping
	public static String createCMPTypeMappingName(String name,
			String jdbcResourceName, String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=CMPTypeMapping,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",JDBCResource=");
		sb.append(jdbcResourceName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// JDBCDriver
	public static String createJDBCDriverName(String name,
			String jdbcResourceName, String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=JDBCDriver,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",JDBCResource=");
		sb.append(jdbcResourceName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// HTTPResource
	public static String createHTTPResourceName(String name,
			String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=HTTPResource,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// HTTPEndpoint
	public static String createHTTPEndpointName(String name,
			String httpResourceName, String serverName, Hashtable properties) {
		// The endpoint is tied to its parent by the HTTPResource key, in the same way that
		// MailConf uses MailResource and the JMS children use JMSResource.
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=HTTPEndpoint,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",HTTPResource=");
		sb.append(httpResourceName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// MailResource
	public static String createMailResourceName(String name,
			String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=MailResource,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// MailConf
	public static String createMailConfName(String name,
			String mailResourceName, String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=MailConf,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",MailResource=");
		sb.append(mailResourceName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// JDBCPooledDataSource
	public static String createJDBCPooledDataSourceName(String name,
			String jdbcResourceName, String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=JDBCPooledDataSource,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",JDBCResource=");
		sb.append(jdbcResourceName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// JMSResource
	public static String createJMSResourceName(String name,
			String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=JMSResource,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// JMSDestination
	public static String createJMSDestinationName(String name,
			String jmsResourceName, String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=JMSDestination,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",JMSResource=");
		sb.append(jmsResourceName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// JMSConnectionFactory
	public static String createJMSConnectionFactoryName(String name,
			String jmsResourceName, String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=JMSConnectionFactory,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",JMSResource=");
		sb.append(jmsResourceName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// SecurityResource
	public static String createSecurityResourceName(String name,
			String serverName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=SecurityResource,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// SecurityRealm
	public static String createSecurityRealmName(String name,
			String securityResourceName, String serverName, Hashtable properties) {
		// The parent name goes under the SecurityResource key, after J2EEServer.
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=SecurityRealm,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",SecurityResource=");
		sb.append(securityResourceName);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// J2EEApplication
	public static String createJ2EEApplicationName(String appName,
			String serverName, String systemContainer, Hashtable properties) {
		// Unlike most resource names, application names also carry a J2EESystemContainer key.
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=J2EEApplication,name=");
		sb.append(appName);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",J2EESystemContainer=");
		sb.append(systemContainer);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// EJBModule
	public static String createEJBModuleName(String appName,
			String moduleName, String serverName, String systemContainer,
			Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		// The appName argument becomes the name value, while moduleName is written under the
		// J2EEApplication key.
		sb.append(":j2eeType=EJBModule,name=");
		sb.append(appName);
		// When moduleName is null or empty, the J2EEApplication key is left out entirely. For
		// example, appName "a" with moduleName "" gives "...EJBModule,name=a,J2EEServer=...".
		if (moduleName != null && moduleName.length() > 0) {
			sb.append(",J2EEApplication=");
			sb.append(moduleName);
		}
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",J2EESystemContainer=" + systemContainer);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// WebModule
	public static String createWebModuleName(String name, String moduleName,
			String serverName, String systemContainer, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=WebModule,name=");
		sb.append(name);
		// Unlike EJBModule, the J2EEApplication key is always present. A null or empty moduleName
		// writes the literal text null, so web module names always have the same set of keys.
		if (moduleName != null && moduleName.length() > 0) {
			sb.append(",J2EEApplication=");
			sb.append(moduleName);
		} else {
			sb.append(",J2EEApplication=null");
		}
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",J2EESystemContainer=");
		sb.append(systemContainer);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// Servlet
	public static String createServletName(String name, String serverName,
			String systemContainer, String webModuleName, String serviceName,
			Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=Servlet,name=");
		sb.append(name);
		sb.append(",WebModule=");
		sb.append(webModuleName);
		// Like WebModule, a missing serviceName writes the literal J2EEApplication=null. Servlet
		// names therefore always hold the key, and webModuleName is always written under
		// WebModule.
		if (serviceName != null && serviceName.length() > 0) {
			sb.append(",J2EEApplication=");
			sb.append(serviceName);
		} else {
			sb.append(",J2EEApplication=null");
		}
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",J2EESystemContainer=");
		sb.append(systemContainer);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// ResourceAdapter
	public static String createResourceAdapterName(String name,
			String serverName, String systemContainer, String ref,
			Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=ResourceAdapter,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",J2EESystemContainer=" + systemContainer);
		sb.append(",J2EEConnectorResource=" + systemContainer);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// EntityBean
	public static String createEntityBeanName(String name, String serverName,
			String systemContainer, String serviceName, String moduleName,
			Hashtable properties) {
		// The J2EEApplication key appears only for a non-empty serviceName, but moduleName is
		// always appended, so a null moduleName becomes the text null.
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=EntityBean,name=");
		sb.append(name);
		sb.append(",EJBModule=");
		sb.append(moduleName);
		// Checks serviceName the same way as the session and message-driven bean builders. Note,
		// though, that this method takes serviceName before moduleName, whereas those builders
		// take moduleName first. Callers must match the argument order of each method.
		if (serviceName != null && serviceName.length() > 0) {
			sb.append(",J2EEApplication=");
			sb.append(serviceName);
		}
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",J2EESystemContainer=");
		sb.append(systemContainer);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// StatelessSessionBean
	public static String createStatelessSessionBeanName(String name,
			String serverName, String systemContainer, String moduleName,
			String serviceName, Hashtable properties) {
		// Key order matches createEntityBeanName exactly; only the j2eeType value and the order of
		// the moduleName and serviceName parameters differ.
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=StatelessSessionBean,name=");
		sb.append(name);
		sb.append(",EJBModule=");
		sb.append(moduleName);
		if (serviceName != null && serviceName.length() > 0) {
			sb.append(",J2EEApplication=");
			sb.append(serviceName);
		}
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",J2EESystemContainer=");
		sb.append(systemContainer);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// StatefulSessionBean
	public static String createStatefulSessionBeanName(String name,
			String serverName, String systemContainer, String moduleName,
			String serviceName, Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=StatefulSessionBean,name=");
		sb.append(name);
		sb.append(",EJBModule=");
		sb.append(moduleName);
		if (serviceName != null && serviceName.length() > 0) {
			sb.append(",J2EEApplication=");
			sb.append(serviceName);
		}
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",J2EESystemContainer=");
		sb.append(systemContainer);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// MessageDrivenBean
	public static String createMessageDrivenBeanName(String name,
			String serverName, String systemContainer, String moduleName,
			String serviceName, Hashtable properties) {
		// As in the other bean builders, EJBModule comes right after name, and J2EEApplication is
		// skipped when serviceName is null or empty.
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=MessageDrivenBean,name=");
		sb.append(name);
		sb.append(",EJBModule=");
		sb.append(moduleName);
		if (serviceName != null && serviceName.length() > 0) {
			sb.append(",J2EEApplication=");
			sb.append(serviceName);
		}
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",J2EESystemContainer=");
		sb.append(systemContainer);
		appendProperties(sb, properties);
		return sb.toString();
	}

	// Maps a kernlet state code to a StateManageable state code
	public static int convertKernletStateToStateManageable(
			int kernletState) {
		// Codes 3, 4 and 5 map to 0, 1 and 2. Codes 6, 7 and 8 all map to 3, and every other
		// value, negative ones included, maps to 4. For example, 7 returns 3, just as 6 and 8 do,
		// so the original code cannot be recovered from the result.
		if (kernletState == 4) {
			return 1;
		} else if (kernletState == 3) {
			return 0;
		} else if (kernletState == 5) {
			return 2;
		} else if (kernletState == 6) {
			return 3;
		} else if (kernletState == 7) {
			return 3;
		} else if (kernletState == 8) {
			return 3;
		} else {
			return 4;
		}
	}

	public static String createPooledConnectionFactoryName(String name,
			String serverName, String systemContainer, String ref1, String ref2,
			Hashtable properties) {
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		// The arguments are written in a different order from the parameter list: ref2 goes under
		// J2EEResourceAdapter, then ref1 under J2EEConnectorResource.
		sb.append(":j2eeType=PooledConnectionFactory,name=");
		sb.append(name);
		sb.append(",J2EEResourceAdapter=");
		sb.append(ref2);
		sb.append(",J2EEConnectorResource=");
		sb.append(ref1);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",J2EESystemContainer=");
		sb.append(systemContainer);
		appendProperties(sb, properties);
		return sb.toString();
	}

	public static String createConnectorResourceName(String name,
			String serverName, String systemContainer, Hashtable properties) {
		// Built with the same keys as the J2EEApplication name (name, J2EEServer,
		// J2EESystemContainer), so only the j2eeType value tells the two apart.
		StringBuffer sb = new StringBuffer();
		sb.append(defaultDomainName);
		sb.append(":j2eeType=ConnectorResource,name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		sb.append(",J2EESystemContainer=");
		sb.append(systemContainer);
		appendProperties(sb, properties);
		return sb.toString();
	}
}
