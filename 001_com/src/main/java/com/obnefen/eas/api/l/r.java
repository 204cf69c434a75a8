package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface r extends b {

	public String getClusterName();
	
	
	public Integer getReplicationLevel();
	
	
	public String getSystemName();

	
	public void setClusterName(String clusterName);
	
	
	public void setReplicationLevel(Integer replication);
	
	
	public void setSystemName(String systemName);
	
	
	public String getDescription();
	
	
	public void setDescription(String description);
}
