package com.obnefen.eas.api.comm;

public interface a {
	public java.lang.Object doInvocation(java.lang.Object[] values);
	public boolean failed();
	public java.lang.Object getSystemException();
}
