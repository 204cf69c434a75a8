package com.obnefen.eas.api.management.util;

public class TimeStatisticImpl {
	public void setCount(long value) {
		
	}
	public void setDescription(java.lang.String name) {
		
	}
	public void setLastSampleTime(long value) {
		
	}
	public void setMaxTime(long value) {
		
	}
	public void setMinTime(long value) {
		
	}
	public void setName(java.lang.String name) {
		
	}
	public void setTotalTime(long value) {
		
	}
}
