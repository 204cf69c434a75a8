/*
 * Calls createCluster on the domain's J2EEDomain bean, whose object name uses the domain name both
 * as the domain and as the name key. It passes cluster name, description, system name and
 * replication level. validate rejects a missing cluster or system name and a replication level
 * that is null or below 1. The level defaults to 1 and the description to "", and the description
 * setter turns null into "".
 */
package com.obnefen.eas.toolcommands.cluster;

import com.obnefen.eas.api.l.r;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

/**
 * Creates a cluster in the domain for a system, with a replication level.
 */
public class ClusterCreateCommandImpl extends AbstractToolCommand implements r {

	protected String clusterName;
	protected String systemName;
	/**
	 * 1 is the smallest level validate accepts.
	 */
	protected Integer replicationLevel = new Integer(1);
	protected String description = "";

	public void execute() throws Exception {
		// The domain bean takes name, description, system and level in this order.
		getManagementEJB().invoke(
				new ObjectName(getDomainName() + ":j2eeType=J2EEDomain,name=" + getDomainName()),
				"createCluster",
				new Object[] { clusterName, description, systemName, replicationLevel },
				new String[] { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.Integer" });
	}

	public boolean validate() {
		if (clusterName == null || clusterName.length() == 0) {
			commandLog.error("No cluster name specified");
			return false;
		}
		if (systemName == null || systemName.length() == 0) {
			commandLog.error("No system name specified");
			return false;
		}
		// A null level can only come from setReplicationLevel(null).
		if (replicationLevel == null || replicationLevel.intValue() < 1) {
			commandLog.error("The replication level must be 1 or more");
			return false;
		}
		return true;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public Integer getReplicationLevel() {
		return replicationLevel;
	}

	public void setReplicationLevel(Integer replication) {
		this.replicationLevel = replication;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		// Null becomes "", so execute never sends a null description.
		this.description = description == null ? "" : description;
	}
}
