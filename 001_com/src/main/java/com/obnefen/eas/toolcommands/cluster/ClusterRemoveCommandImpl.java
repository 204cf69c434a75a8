/*
 * Destroys one cluster by invoking "destroy", with no arguments, on the cluster's management bean.
 * The bean's name is built from the domain and the cluster name, and validate requires that name
 * to be non-empty.
 */
package com.obnefen.eas.toolcommands.cluster;

import com.obnefen.eas.api.l.t;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

/**
 * Removes a cluster from the domain.
 */
public class ClusterRemoveCommandImpl extends AbstractToolCommand implements t {

	protected String clusterName;

	public void execute() throws Exception {
		// For domain "dom" and cluster "c1" the target is "dom:j2eeType=Cluster,name=c1".
		getManagementEJB().invoke(
				new ObjectName(getDomainName() + ":j2eeType=Cluster,name=" + clusterName),
				"destroy", new Object[0], new String[0]);
	}

	public boolean validate() {
		if (clusterName == null || clusterName.length() == 0) {
			commandLog.error("No cluster name specified");
			return false;
		}
		return true;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String name) {
		this.clusterName = name;
	}
}
