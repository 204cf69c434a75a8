package com.obnefen.eas.api.service;

public interface f {
	public void addEjbTimerServiceListener(com.obnefen.eas.ejb.api.MOP mOP);
	public javax.ejb.Timer createTimer(java.lang.String name, com.obnefen.eas.ejb.api.b b, java.util.Date date, long value, java.io.Serializable serializable);
	public java.util.Collection getTimers(java.lang.String name, com.obnefen.eas.ejb.api.b b);
	public void removeEjbTimerServiceListener(com.obnefen.eas.ejb.api.MOP mOP);
}
