/*
 * Integer literal node rendered with Long.toString, so -42 renders as -42.
 */
package com.obnefen.eas.cmp.a.a;

public class LongValue extends Value
{
	long value;

	public LongValue(long value)
	{
		this.value = value;
	}

	public String toString()
	{
		return Long.toString(value);
	}
}
