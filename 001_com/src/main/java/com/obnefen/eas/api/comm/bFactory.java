package com.obnefen.eas.api.comm;

import java.lang.reflect.Method;

/**
 * Creates the invocation blocks through which a remote or local call reaches
 * a component.
 */
public interface bFactory {

	/**
	 * The class loader of the component's classes.
	 */
	public ClassLoader getClassLoader();

	/**
	 * The selector identifying the called method of the given interface.
	 */
	public Object getSelector(Class interfaceClass, Method method);

	public b createInvocationBlock(d requestID, Object selector);

	/**
	 * Whether the call needs a transaction context.
	 */
	public boolean requiresTransaction(d requestID, Object selector) throws NoSuchMethodException;

	/**
	 * Called before the invocation; answers the identifier to invoke on.
	 */
	public d preinvoke(d requestID) throws e;
}
