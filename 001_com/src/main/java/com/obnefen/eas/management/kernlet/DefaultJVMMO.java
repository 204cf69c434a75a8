package com.obnefen.eas.management.kernlet;

import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;
import com.obnefen.eas.api.management.servermodel.JVMStatsImpl;
import com.obnefen.eas.api.management.servermodel.SystemPropEntryImpl;
import com.obnefen.eas.util.Util;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

public class DefaultJVMMO extends AbstractJ2EEManagedObject implements
		DefaultJVMMOMBean {
	// Fields =====================================================================================

	/** JVM statistics. */
	protected JVMStatsImpl jvmStats = new JVMStatsImpl();

	// Constructors ===============================================================================

	public DefaultJVMMO(MBeanServer mbeanServer, ObjectName name)
			throws RemoteException, MBeanRegistrationException,
			InstanceAlreadyExistsException, NotCompliantMBeanException {
		super(mbeanServer, name);
	}

	// Implementation of the JVMMBean interface ===================================================

	/**
	 * Get the JVM vendor
	 */
	public String getJavaVendor() throws RemoteException {
		return System.getProperty("java.vendor");
	}

	/**
	 * Get the JVM vendor
	 */
	public String getjavaVendor() throws RemoteException {
		return getJavaVendor();
	}

	/**
	 * Get the JVM version
	 */
	public String getJavaVersion() throws RemoteException {
		return System.getProperty("java.version");
	}

	/**
	 * Get the JVM version
	 */
	public String getjavaVersion() throws RemoteException {
		return getJavaVersion();
	}

	/**
	 * Get the node the JVM is running on.
	 */
	public String getNode() throws RemoteException {
		return Util.getLocalHost();
	}

	/**
	 * Get the node the JVM is running on.
	 */
	public String getnode() throws RemoteException {
		return getNode();
	}

	/**
	 * Get the updated <code>Stats</code> of the JVM.
	 * 
	 * @return a <code>Stats</code> object.
	 */
	public Stats getStats() throws RemoteException {
		jvmStats.update();

		return jvmStats;
	}

	/**
	 * Get the updated <code>Stats</code> of the JVM.
	 * 
	 * @return a <code>Stats</code> object.
	 */
	public Stats getstats() throws RemoteException {
		return getStats();
	}

	/**
	 * Check if this object provides statistics.
	 * 
	 * @return true
	 */
	public boolean isStatisticsProvider() throws RemoteException {
		return true;
	}

	/**
	 * Dump a list of all threads on this VM.
	 * 
	 * @return List of strings containing the thread details
	 */
	public List getVMThreadDump() throws RemoteException {
		List result = new ArrayList();

		try {
			Class K = Class.forName("com.obnefen.util.K");
			Method M = K.getMethod("dumpThreads", new Class[] {});
			result = (List) M.invoke(null, new Object[] {});
		} catch (Throwable e) {
			result.add("Unable to retrieve threaddump.");
		}

		return result;
	}

	/**
	 * Get the system properties which are available through a call to
	 * System.getProperties()
	 */
	public List getSystemProperties() throws RemoteException {
		Properties props = System.getProperties();
		List propList = new ArrayList();

		for (Iterator iterator = props.keySet().iterator(); iterator.hasNext();) {
			String s = (String) iterator.next();
			SystemPropEntryImpl spe = new SystemPropEntryImpl();

			// Key
			if (s.length() > 40) {
				spe.setKey(s.substring(0, 17) + " ... "
						+ s.substring(s.length() - 17));
				spe.setKeyToolTip(s);
			} else {
				spe.setKey(s);
			}

			// Value
			Object obj = props.get(s);
			String value = null;

			if (obj == null) {
				value = "(null)";
			} else if (!(obj instanceof String)) {
				value = "(Object) " + obj.toString();
			} else {
				value = (String) obj;
			}

			if (value != null) {
				if (value.length() > 80) {
					spe.setValue(value.substring(0, 37) + " ... "
							+ value.substring(value.length() - 37));
				} else {
					spe.setValue(value);
				}
				spe.setValueToolTip(escape(value));
			} else {
				spe.setValue("");
			}

			propList.add(spe);
		}

		return propList;
	}

	// Private members ============================================================================

	/**
	 * Escape a string so that it can be viewed in a tooltip. Only '\' is
	 * escaped.
	 */
	private String escape(String s) {
		return s.replaceAll("\\\\", "&amp;#92;");
	}

}
