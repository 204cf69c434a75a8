/*
 * Builds JSR-77 object names for the resources of one server in one domain and returns typed
 * proxies for them in the given MBean server. Each getter passes a j2eeType, a name and an
 * optional parent key to name(), then hands the result to proxy(), which wraps it with
 * MBeanServerInvocationHandler. Making the proxy does not look the MBean up, so a missing one
 * shows only when a proxy method is called.
 */
package com.obnefen.eas.api.mbeans.factory;

import com.obnefen.eas.jdbcpool.management.JDBCPooledDataSourceMOMBean;
import com.obnefen.eas.jdbcpool.management.JDBCResourceMOMBean;
import com.obnefen.eas.management.kernlet.DefaultJVMMOMBean;
import com.obnefen.eas.security.SecurityResourceMOMBean;
import com.obnefen.eas.threadpool.ThreadPoolMOMBean;
import com.obnefen.eas.threadpool.ThreadPoolResourceMOMBean;

import javax.management.MBeanServer;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Hands out typed proxies of the managed objects of one server, found in the
 * given MBean server by their JSR-77 object names.
 */
public class MBeanFactory {

	protected String domainName;
	protected String serverName;
	protected MBeanServer mbeanServer;

	public MBeanFactory(String domainName, String serverName, MBeanServer mbeanServer) {
		this.domainName = domainName;
		this.serverName = serverName;
		this.mbeanServer = mbeanServer;
	}

	public JDBCResourceMOMBean getJDBCResourceMOMBean() {
		return (JDBCResourceMOMBean) proxy(name("JDBCResource", "JDBC", null), JDBCResourceMOMBean.class);
	}

	public JDBCPooledDataSourceMOMBean getJDBCPooledDataSourceMOMBean(String name) {
		return (JDBCPooledDataSourceMOMBean) proxy(name("JDBCPooledDataSource", name, ",JDBCResource=JDBC"),
				JDBCPooledDataSourceMOMBean.class);
	}

	public ThreadPoolResourceMOMBean getThreadPoolResourceMOMBean() {
		return (ThreadPoolResourceMOMBean) proxy(name("ThreadPoolResource", "ThreadPool", null), ThreadPoolResourceMOMBean.class);
	}

	public ThreadPoolMOMBean getThreadPoolMOMBean(String name) {
		return (ThreadPoolMOMBean) proxy(name("ThreadPool", name, ",ThreadPoolResource=ThreadPool"), ThreadPoolMOMBean.class);
	}

	/**
	 * The JVM object is named after the running virtual machine.
	 */
	public DefaultJVMMOMBean getDefaultJVMMOMBean() {
		// A missing java.vm.name property is appended as the text null.
		return (DefaultJVMMOMBean) proxy(name("JVM", System.getProperty("java.vm.name"), null), DefaultJVMMOMBean.class);
	}

	public SecurityResourceMOMBean getSecurityResourceMOMBean() {
		return (SecurityResourceMOMBean) proxy(name("SecurityResource", "Security", null), SecurityResourceMOMBean.class);
	}

	/**
	 * A name that does not parse, e.g. one holding a comma, gives IllegalArgumentException.
	 */
	protected ObjectName name(String j2eeType, String name, String parent) {
		// For example, domain eas, server s1, type ThreadPool, name work and parent
		// ,ThreadPoolResource=ThreadPool give
		// eas:j2eeType=ThreadPool,name=work,J2EEServer=s1,ThreadPoolResource=ThreadPool.
		StringBuffer sb = new StringBuffer();
		sb.append(domainName);
		sb.append(":j2eeType=");
		sb.append(j2eeType);
		sb.append(",name=");
		sb.append(name);
		sb.append(",J2EEServer=");
		sb.append(serverName);
		// The parent string must bring its own leading comma, because it is appended right after
		// the server name.
		if (parent != null)
			sb.append(parent);
		try {
			return new ObjectName(sb.toString());
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	protected Object proxy(ObjectName name, Class mbeanInterface) {
		// The false argument means the proxy does not implement NotificationEmitter, so listeners
		// cannot be added through it.
		return MBeanServerInvocationHandler.newProxyInstance(mbeanServer, name, mbeanInterface, false);
	}
}
