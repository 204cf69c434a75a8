package com.obnefen.eas.api.container;

import com.obnefen.eas.api.metamodel.ApplicationClient;

/**
 * Runs application clients.
 */
public interface ClientContainer {

	/**
	 * Runs the main class of the application client with the given arguments.
	 */
	public void invokeApplicationClient(ApplicationClient applicationClient, String[] arguments) throws Exception;

	/**
	 * Runs the main method of the class with the given arguments.
	 */
	public void invokeClass(Class mainClass, String[] arguments) throws Exception;
}
