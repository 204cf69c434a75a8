/*
 * Holds a BETWEEN test as a tree node, with the tested value, the two bounds and a negation flag
 * all fixed at construction. A visitor receives the whole node and reads its parts through the
 * getters.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

public class BetweenExpression extends Expression
{
	final Expression value;
	final Expression lower;
	final Expression upper;
	final boolean negation;

	public BetweenExpression(Expression value, Expression lower, Expression upper, boolean negation)
	{
		this.value = value;
		this.lower = lower;
		this.upper = upper;

		this.negation = negation;
	}

	public boolean isNegated()
	{
		return negation;
	}

	public Expression getValue()
	{
		return value;
	}

	public Expression getLower()
	{
		return lower;
	}

	public Expression getUpper()
	{
		return upper;
	}

	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTBetweenExpression(this);
	}
}
