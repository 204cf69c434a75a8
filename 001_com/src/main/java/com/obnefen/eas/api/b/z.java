package com.obnefen.eas.api.b;

public interface z {

	public y selectProfile(String name, y[] ys, t t);
}
