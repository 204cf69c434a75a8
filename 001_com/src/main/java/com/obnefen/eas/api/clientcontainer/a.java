package com.obnefen.eas.api.clientcontainer;

public class a {
	public a(java.lang.String name) {
	}
	public boolean getLastPollTimestamp() {
		return false;
	}
	public void setLastActiveTimestamp(long value) {
		
	}
	public void setLastPollTimestamp(long value) {
		
	}
	public java.lang.Object toString(java.text.SimpleDateFormat simpleDateFormat) {
		return null;
	}
}
