/*
 * One ORDER BY entry: a path plus a direction that starts ascending and can be changed with
 * setAscending after construction.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

public class OrderByItem extends Node
{
	PathExpression pathExpr;
	boolean ascending = true; // Default

	public OrderByItem(PathExpression pathExpr)
	{
		this.pathExpr = pathExpr;
	}

	public PathExpression getPathExpr()
	{
		return pathExpr;
	}

	public void setAscending(boolean v)
	{
		ascending = v;
	}

	public boolean isAscending()
	{
		return ascending;
	}

	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTOrderByItem(this);
	}
}
