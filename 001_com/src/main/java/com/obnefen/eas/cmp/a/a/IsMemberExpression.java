package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.a_2;
import com.obnefen.eas.cmp.a.b;

public class IsMemberExpression extends Expression
{
	boolean negation;
	Expression member;
	PathExpression collection;

	/**
	 * Member may be any expression, but the collection must be a path. Neither one is visited by
	 * acceptVisitor.
	 */
	public IsMemberExpression(Expression member, PathExpression collection, boolean negation)
	{
		this.member = member;
		this.collection = collection;
		this.negation = negation;
	}

	public boolean isNegated()
	{
		return negation;
	}

	public Expression getMember()
	{
		return member;
	}

	public PathExpression getCollection()
	{
		return collection;
	}

	@Override
	public void acceptVisitor(b visitor) throws a_2
	{
		visitor.visitASTIsMemberExpression(this);
	}
}
