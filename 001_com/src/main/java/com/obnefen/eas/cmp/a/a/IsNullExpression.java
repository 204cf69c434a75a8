/*
 * Holds an IS NULL test on any expression operand, with a flag for IS NOT NULL.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

public class IsNullExpression extends Expression
{
	final Expression operand;
	/**
	 * The false initializer is always replaced by the constructor argument.
	 */
	boolean negation = false;

	public IsNullExpression(Expression operand, boolean negation)
	{
		this.operand = operand;
		this.negation = negation;
	}

	public boolean isNegated()
	{
		return negation;
	}

	public Expression getOperand()
	{
		return operand;
	}

	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTIsNullExpression(this);
	}
}
