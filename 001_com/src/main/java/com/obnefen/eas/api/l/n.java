package com.obnefen.eas.api.l;

import com.obnefen.eas.api.clientcontainer.a;

/**
 * @exclude
 */
public interface n extends b {

	/**
	 * Return a array with current stats runtime for the application client.
	 * 
	 * @return a array of type {@link a} with runtime statistics.
	 */
	public a[] returnAppClientStats();
}
