package com.obnefen.eas.api.g;

public class b {
	public b(com.obnefen.eas.management.kernlet.DefaultServerMO defaultServerMO, java.lang.String[] names) {
	}
}
