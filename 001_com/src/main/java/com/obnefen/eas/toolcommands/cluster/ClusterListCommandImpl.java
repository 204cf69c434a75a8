/*
 * Fetches the names of the domain's clusters in execute and keeps them for returnClusterList;
 * validate requires a domain to be set.
 */
package com.obnefen.eas.toolcommands.cluster;

import com.obnefen.eas.api.l.s;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

/**
 * Lists the clusters of the domain.
 */
public class ClusterListCommandImpl extends AbstractToolCommand implements s {

	/**
	 * Null until execute has run.
	 */
	protected String[] clusterList;

	public void execute() throws Exception {
		clusterList = getClusterNames(getDomainName());
	}

	public boolean validate() {
		if (getDomainName() == null) {
			commandLog.error("No domain specified");
			return false;
		}
		return true;
	}

	public String[] returnClusterList() {
		return clusterList;
	}
}
