/*
 * Singleton NULL literal; the private constructor leaves nullValue as the only instance.
 */
package com.obnefen.eas.cmp.a.a;

public class NullValue extends Value
{
	private NullValue()
	{
	}

	public static NullValue nullValue = new NullValue();

	public String toString()
	{
		return "NULL";
	}
}
