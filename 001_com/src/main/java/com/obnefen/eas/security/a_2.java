package com.obnefen.eas.security;

import javax.security.auth.Subject;
import javax.security.auth.x500.X500Principal;

/**
 * Who the caller on the current thread is, as SecurityContext finds it in the caller's subject:
 * anonymous or not, its login name, realm and password, and its X.500 name when it came with a
 * certificate.
 */
public interface a_2
{
	public boolean isAnonymous();

	public void setAnonymous(boolean anonymous);

	public String getPrincipalName();

	public void setPrincipalName(String principalName);

	public String getRealm();

	public void setRealm(String realm);

	public String getPassword();

	public void setPassword(String password);

	public X500Principal getX500Principal();

	public void setX500Principal(X500Principal x500Principal);

	public Subject getSubject();

	public void setSubject(Subject subject);
}
