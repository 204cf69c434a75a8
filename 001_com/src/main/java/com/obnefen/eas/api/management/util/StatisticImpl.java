package com.obnefen.eas.api.management.util;

public class StatisticImpl {
	public void setDescription(java.lang.String name) {
		
	}
	public void setName(java.lang.String name) {
		
	}
	public void setUnit(java.lang.String name) {
		
	}
}
