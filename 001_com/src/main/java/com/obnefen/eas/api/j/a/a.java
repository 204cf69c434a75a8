package com.obnefen.eas.api.j.a;

public interface a {
	public boolean implies(javax.security.auth.Subject subject);
}
