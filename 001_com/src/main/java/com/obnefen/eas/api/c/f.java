package com.obnefen.eas.api.c;

public interface f {
	public static java.lang.Object extract(org.omg.CORBA.Any any) {
		return null;
	}
}
