package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

/**
 * Two operands joined by a comparison, logical or arithmetic operator. The operator is an index
 * into opName, as set by the parser.
 */
public class BinaryExpression extends Expression
{
	public static final int EQUAL = 0;
	public static final int NOT_EQUAL = 1;
	public static final int LT = 2;
	public static final int LE = 3;
	public static final int GT = 4;
	public static final int GE = 5;
	public static final int AND = 6;
	public static final int OR = 7;
	public static final int PLUS = 8;
	public static final int MINUS = 9;
	public static final int TIMES = 10;
	public static final int DIV = 11;

	/**
	 * SQL text of each operator, indexed by its code.
	 */
	public static final String[] opName = { "=", "<>", "<", "<=", ">", ">=", "AND", "OR", "+", "-", "*", "/" };

	final Expression left;
	final Expression right;
	final int operator;

	public BinaryExpression(Expression left, Expression right, int operator)
	{
		this.left = left;
		this.right = right;
		this.operator = operator;
	}

	public Expression getLeft()
	{
		return left;
	}

	public Expression getRight()
	{
		return right;
	}

	public int getOperator()
	{
		return operator;
	}

	/**
	 * Visits the left operand, then this node (which writes the operator), then the right
	 * operand, so the clause comes out in infix order.
	 */
	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		operand(left, false, visitor);
		visitor.visitASTBinaryExpression(this);
		operand(right, true, visitor);
	}

	/**
	 * The parser keeps no parentheses, so an operand that binds less tightly than this operator
	 * (an OR under an AND, a sum under a product, ...) is put in parentheses again. A right operand
	 * of equal strength is too, since the operators group to the left.
	 */
	private void operand(Expression operand, boolean isRight, ASTVisitor visitor) throws TranslationException
	{
		int inner = precedenceOf(operand);
		boolean enclose = inner < precedence(operator) || (isRight && inner == precedence(operator));

		if (enclose)
			visitor.visitASTValue(Parenthesis.OPEN);
		operand.acceptVisitor(visitor);
		if (enclose)
			visitor.visitASTValue(Parenthesis.CLOSE);
	}

	/**
	 * How tightly the SQL written for an expression binds. A BETWEEN is written as two
	 * comparisons joined by AND, or by OR when negated; other nodes are not split.
	 */
	static int precedenceOf(Expression expression)
	{
		if (expression instanceof BinaryExpression)
			return precedence(((BinaryExpression) expression).operator);
		if (expression instanceof BetweenExpression)
			return ((BetweenExpression) expression).isNegated() ? 0 : 1;
		return 5;
	}

	private static int precedence(int operator)
	{
		switch (operator)
		{
		case OR:
			return 0;
		case AND:
			return 1;
		case PLUS:
		case MINUS:
			return 3;
		case TIMES:
		case DIV:
			return 4;
		default:
			return 2;
		}
	}

	/**
	 * A parenthesis written into the clause as it is.
	 */
	static final class Parenthesis extends Value
	{
		static final Parenthesis OPEN = new Parenthesis("(");
		static final Parenthesis CLOSE = new Parenthesis(")");

		private final String text;

		private Parenthesis(String text)
		{
			this.text = text;
		}

		public String toString()
		{
			return text;
		}
	}

	public String toString()
	{
		return left + " " + opName[operator] + " " + right;
	}
}
