/*
 * Declares one int constant named value; fields of an interface are implicitly public, static and
 * final.
 */
package com.obnefen.eas.api.b;

public interface Magic
{
	static final int value = 1414678787;
}
