package com.obnefen.eas.api.service;

public interface j {
	public com.obnefen.eas.api.service.k registerMessageDrivenBean(com.obnefen.eas.api.comm.d d, com.obnefen.eas.api.comm.bFactory bFactory, boolean flag, java.lang.String name, java.lang.String name2, java.lang.String name3, java.util.Map map);
}
