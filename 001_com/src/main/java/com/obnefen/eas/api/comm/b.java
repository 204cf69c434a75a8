package com.obnefen.eas.api.comm;

import java.io.IOException;

/**
 * An invocation of a component, running in the current thread while it lasts.
 */
public interface b {
	public static final ThreadLocal currentInvocationBlock = new ThreadLocal();

	public boolean failed();

	public void finishedMarshallingReturnValue();

	public Object getInstanceKey();

	public Throwable getSystemException();

	public Throwable getUserException();

	public Object invoke(Object[] values) throws Throwable, IOException;
}
