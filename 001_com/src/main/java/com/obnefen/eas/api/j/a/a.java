package com.obnefen.eas.api.j.a;

public interface a {
	public static final java.lang.Object EASRealmRegistry = null;
	public boolean implies(javax.security.auth.Subject subject);
}
