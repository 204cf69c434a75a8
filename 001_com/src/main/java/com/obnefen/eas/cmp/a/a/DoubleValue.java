/*
 * Floating-point literal node; its text comes from Double.toString, so 1e10 renders as 1.0E10.
 */
package com.obnefen.eas.cmp.a.a;

public class DoubleValue extends Value
{
	double value;

	public DoubleValue(double value)
	{
		this.value = value;
	}

	public String toString()
	{
		return Double.toString(value);
	}
}
