package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.a_2;
import com.obnefen.eas.cmp.a.b;

public class OrderByItem extends Node
{
	PathExpression pathExpr;
	/**
	 * Stays ascending unless setAscending(false) is called; the path is not visited.
	 */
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
	public void acceptVisitor(b visitor) throws a_2
	{
		visitor.visitASTOrderByItem(this);
	}
}
