package com.obnefen.eas.api.management.servermodel;

public class AbstractStats {
	public void getStats() {
		
	}
}
