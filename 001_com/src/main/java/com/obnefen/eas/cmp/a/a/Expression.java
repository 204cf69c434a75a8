/*
 * Abstract base for every node that can stand where an expression is expected; it adds nothing to
 * Node.
 */
package com.obnefen.eas.cmp.a.a;

public abstract class Expression extends Node
{
	public Expression()
	{
	}
}
