/*
 * Root of the interfaces in this package: domain, server, host and login details, a management EJB
 * and a command log, plus execute, validate and whether the management EJB is needed.
 */
package com.obnefen.eas.api.l;

import javax.management.j2ee.Management;

public interface b {

	public void setDomainName(String val);

	public String getDomainName();

	public void setServerName(String val);

	public String getServerName();

	public void setServerHost(String val);

	public String getServerHost();

	public void setManagementEJB(Management bean);

	public Management getManagementEJB();

	public void setManagementCommandLog(bb log);

	public bb getManagementCommandLog();

	/**
	 * Execute may throw any Exception, while validate reports its outcome only as a boolean.
	 */
	public void execute() throws Exception;

	public boolean validate();

	public boolean requiresManagementEJB();

	public void setUsername(String val);

	public String getUsername();

	public void setPassword(String val);

	public String getPassword();
}
