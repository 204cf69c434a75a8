/*
 * Holds an IN test of a path against a set of candidate items, with a flag for NOT IN.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

import java.util.Iterator;
import java.util.Set;

public class InExpression extends Expression
{
	final PathExpression left;
	/**
	 * Kept as a Set, so it holds no duplicates and iterates in the order of whatever set
	 * implementation was passed in.
	 */
	final Set list;
	final boolean negation;

	public InExpression(PathExpression left, Set list, boolean negation)
	{
		this.left = left;
		this.list = list;
		this.negation = negation;
	}

	public boolean isNegated()
	{
		return negation;
	}

	public PathExpression getPathExpr()
	{
		return left;
	}

	/**
	 * Each call returns a new iterator over the same set.
	 */
	public Iterator getList()
	{
		return list.iterator();
	}

	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTInExpression(this);
	}
}
