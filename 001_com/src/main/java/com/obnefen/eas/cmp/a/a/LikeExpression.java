/*
 * Holds a LIKE test of a path against a pattern value, together with an escape string and a NOT
 * flag, all fixed at construction.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

public class LikeExpression extends Expression
{
	final PathExpression pathExpr;
	/**
	 * The pattern is typed as a Value, so it can be a string literal or an input parameter.
	 */
	final Value match;
	final String escape;
	final boolean negation;

	public LikeExpression(PathExpression pathExpr, Value match, String escape, boolean negation)
	{
		this.pathExpr = pathExpr;
		this.match = match;
		this.escape = escape;

		this.negation = negation;
	}

	public boolean isNegated()
	{
		return negation;
	}

	public PathExpression getPathExpr()
	{
		return pathExpr;
	}

	public Value getMatch()
	{
		return match;
	}

	public String getEscape()
	{
		return escape;
	}

	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTLikeExpression(this);
	}
}
