package com.obnefen.eas.api.l;

/**
 * Deploys an archive to every server of a cluster.
 */
public interface d extends f {

	public abstract String getClusterName();

	public abstract void setClusterName(String clusterName);
}
