package com.obnefen.eas.api.b;

/**
 * Chooses the server profile a call goes to.
 */
public interface z {

	public y selectProfile(String name, y[] ys, t t);
}
