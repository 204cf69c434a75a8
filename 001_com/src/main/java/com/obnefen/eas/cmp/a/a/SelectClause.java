/*
 * Describes the SELECT part as either a path or a bare identifier, together with DISTINCT and an
 * aggregate function name. It is not a Node; its package-private visitor hook is called from
 * Query.acceptVisitor.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

public class SelectClause
{
	boolean distinct;
	String aggregateFct;
	boolean objectSelect;
	PathExpression pathExpr = null;
	String id = null;

	/**
	 * Path form: objectSelect is false and id stays null.
	 */
	public SelectClause(PathExpression pathExpr, boolean distinct, String aggregateFct)
	{
		this.distinct = distinct;
		this.aggregateFct = aggregateFct;
		this.objectSelect = false;
		this.pathExpr = pathExpr;
	}

	/**
	 * Identifier form: objectSelect is true and pathExpr stays null.
	 */
	public SelectClause(String id, boolean distinct, String aggregateFct)
	{
		this.distinct = distinct;
		this.aggregateFct = aggregateFct;
		this.objectSelect = true;
		this.id = id;
	}

	public boolean isDistinct()
	{
		return distinct;
	}

	public String getAggregateFct()
	{
		return aggregateFct;
	}

	boolean isObjectSelect()
	{
		return objectSelect;
	}

	public PathExpression getPathExpr()
	{
		return pathExpr;
	}

	public String getId()
	{
		return id;
	}

	void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTSelect(this);
	}
}
