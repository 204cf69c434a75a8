package com.obnefen.eas.api.service;

public interface j {
	public static final java.lang.Object n = null;
	public com.obnefen.eas.api.service.k registerMessageDrivenBean(com.obnefen.eas.ejb.api.b b, com.obnefen.eas.api.comm.bFactory bFactory, boolean flag, java.lang.Object value, java.lang.String name, java.lang.String name2, java.util.Map map);
}
