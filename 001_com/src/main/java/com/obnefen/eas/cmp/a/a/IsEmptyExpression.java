/*
 * Holds an IS EMPTY test on a collection path, with a flag for IS NOT EMPTY. A visitor reads the
 * path and the flag through the getters.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

public class IsEmptyExpression extends Expression
{
	PathExpression pathExpr;
	boolean negation;

	public IsEmptyExpression(PathExpression pathExpr, boolean negation)
	{
		this.pathExpr = pathExpr;
		this.negation = negation;
	}

	public PathExpression getPathExpr()
	{
		return pathExpr;
	}

	public boolean isNegated()
	{
		return negation;
	}

	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTIsEmptyExpression(this);
	}
}
