/*
 * Declares one short constant named value, equal to 4, which is implicitly public, static and
 * final.
 */
package com.obnefen.eas.api.b;

public interface Value4
	 {
	static final short value = 4;
}
