package com.obnefen.eas.api.comm;

public class bFactory {
	public com.obnefen.eas.api.comm.b createInvocationBlock(com.obnefen.eas.api.comm.d d, java.lang.Object value) {
		return null;
	}
	public void getClassLoader() {
		
	}
	public boolean getSelector(java.lang.Class aClass, java.lang.reflect.Method method) {
		return false;
	}
	public java.lang.Object preinvoke(com.obnefen.eas.api.comm.d d) {
		return null;
	}
	public java.lang.Object requiresTransaction(com.obnefen.eas.api.comm.d d, java.lang.Object value) {
		return null;
	}
}
