package com.obnefen.eas.api.comm;

public interface a {
	public static final java.lang.Object systemException = null;
	public static final java.lang.Object userException = null;
	public java.lang.Object doInvocation(java.lang.Object[] values);
	public boolean failed();
	public java.lang.Object getSystemException();
}
