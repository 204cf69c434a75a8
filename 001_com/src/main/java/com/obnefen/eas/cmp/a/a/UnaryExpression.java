/*
 * Unary minus, plus or NOT node. Its visit passes the node itself to the visitor and then the
 * operand, wrapping the operand in parenthesis markers when its precedence from BinaryExpression
 * is below the threshold.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

public class UnaryExpression extends Expression
{
	public static final int MINUS = 0;
	public static final int PLUS = 1;
	public static final int NOT = 2;

	final Expression exp;
	final int operator;

	public UnaryExpression(Expression exp, int operator)
	{
		this.exp = exp;
		this.operator = operator;
	}

	public int getOperator()
	{
		return operator;
	}

	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTUnaryExpression(this);

		// The operator applies to the whole operand, so a split operand is put in parentheses.
		boolean enclose = BinaryExpression.precedenceOf(exp) < 5;

		// The markers go through visitASTValue after the visit of this node, so a visitor that
		// writes text in call order puts the opening parenthesis after whatever it writes for the
		// operator and the closing one after the operand.
		if (enclose)
			visitor.visitASTValue(BinaryExpression.Parenthesis.OPEN);
		exp.acceptVisitor(visitor);
		if (enclose)
			visitor.visitASTValue(BinaryExpression.Parenthesis.CLOSE);
	}
}
