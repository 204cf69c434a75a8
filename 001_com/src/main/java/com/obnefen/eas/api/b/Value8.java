/*
 * Declares one short constant named value, equal to 8, which is implicitly public, static and
 * final.
 */
package com.obnefen.eas.api.b;

public interface Value8
{
	static final short value = 8;
}
