package com.obnefen.eas.api.cmp;

/**
 * Turns a selected row into the object returned for it.
 */
public interface ResultConverter {

	public Object convertResult(Object[] values);
}
