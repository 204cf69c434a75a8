package com.obnefen.eas.api.b;

public interface z {
	public com.obnefen.eas.api.b.y selectProfile(java.lang.String name, com.obnefen.eas.api.b.y[] ys, com.obnefen.eas.api.b.t t);
}
