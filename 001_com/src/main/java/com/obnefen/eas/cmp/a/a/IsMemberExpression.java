/*
 * Holds a MEMBER OF test: the member may be any expression, while the collection must be a path,
 * and the flag marks NOT MEMBER OF.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

public class IsMemberExpression extends Expression
{
	boolean negation;
	Expression member;
	PathExpression collection;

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

	/**
	 * The visitor reads the member and the collection separately through these getters.
	 */
	public Expression getMember()
	{
		return member;
	}

	public PathExpression getCollection()
	{
		return collection;
	}

	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTIsMemberExpression(this);
	}
}
