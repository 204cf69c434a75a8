/*
 * Declares string get/set pairs naming two thread pools: an acceptor pool and a general pool.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface m extends b {

	public String getAcceptorThreadPoolName();
	
	
	public void setAcceptorThreadPoolName(String name);
	
	
	public String getThreadPoolName();
	
	
	public void setThreadPoolName(String name);
}
