package com.obnefen.eas.api.b;

/**
 * Identifies the server that runs a transaction or a call, and its load.
 */
public interface t {

	public String getDomainName();

	public String getServerName();

	public int getLoadFactor();
}
