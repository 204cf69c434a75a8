package com.obnefen.eas.api.management.servermodel;

public class AbstractStats {
	public static final java.lang.Object statisticNames = null;
	public static final java.lang.Object statistics = null;
	public void getStats() {
		
	}
}
