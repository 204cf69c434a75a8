/*
 * Boolean literal node for the query tree, with shared instances for true and false.
 */
package com.obnefen.eas.cmp.a.a;

public class BooleanValue extends Value
{
	boolean value;
	public static BooleanValue trueValue = new BooleanValue(true);
	public static BooleanValue falseValue = new BooleanValue(false);

	public BooleanValue(boolean value)
	{
		this.value = value;
	}

	/**
	 * Renders true as 1 and false as 0 rather than as words.
	 */
	public String toString()
	{
		return value ? "1" : "0";
	}
}
