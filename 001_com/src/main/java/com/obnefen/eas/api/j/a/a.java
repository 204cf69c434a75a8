package com.obnefen.eas.api.j.a;

import java.security.Principal;

import javax.security.auth.Subject;

/**
 * A principal of a security realm (user or group) that decides itself
 * whether a subject holds it.
 */
public interface a extends Principal {

	public boolean implies(Subject subject);
}
