package com.obnefen.eas.api.comm;

public interface b {
	public static final java.lang.ThreadLocal currentInvocationBlock = new java.lang.ThreadLocal();
	public boolean failed();
	public void finishedMarshallingReturnValue();
	public java.lang.Object getInstanceKey();
	public java.lang.Throwable getSystemException();
	public java.lang.Throwable getUserException();
	public java.lang.Object invoke(java.lang.Object[] values);
}
