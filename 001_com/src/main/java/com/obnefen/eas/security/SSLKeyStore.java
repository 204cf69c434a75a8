package com.obnefen.eas.security;

import java.io.Serializable;

/**
 * A key store or trust store of the server, as the security kernlet keeps it: its name, the
 * path of its file, its type and its password.
 */
public class SSLKeyStore implements Serializable
{
	protected String name;

	protected String path;

	protected String type;

	protected String password;

	protected boolean trustStore;

	public SSLKeyStore(String name, String path, String type, String password, boolean trustStore)
	{
		this.name = name;
		this.path = path;
		this.type = type;
		this.password = password;
		this.trustStore = trustStore;
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

	public String getType()
	{
		return type;
	}

	public String getPassword()
	{
		return password;
	}

	public boolean isTrustStore()
	{
		return trustStore;
	}
}
