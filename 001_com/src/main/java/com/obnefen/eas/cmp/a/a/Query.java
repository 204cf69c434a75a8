/*
 * Root node of a parsed query, holding the SELECT clause, the FROM declarations, the WHERE
 * expression and the ORDER BY items.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

import java.util.Iterator;
import java.util.List;

public class Query extends Node
{
	SelectClause selectClause;
	List fromClauseDecl;
	Expression whereClause;
	List orderByItems;

	public Query(SelectClause selectClause, List fromClauseDecl, Expression whereClause, List orderByItems)
	{
		this.selectClause = selectClause;
		this.fromClauseDecl = fromClauseDecl;
		this.whereClause = whereClause;
		this.orderByItems = orderByItems;
	}

	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		// The visitor sees the query first, then each FROM declaration, the select clause, the
		// WHERE expression and each order-by item, in that order. Only the from list is not
		// null-checked, and its items must be VarDeclaration instances.
		visitor.visitASTQuery(this);

		for (Iterator i = fromClauseDecl.iterator(); i.hasNext();)
			((VarDeclaration) i.next()).acceptVisitor(visitor);

		if (selectClause != null)
			selectClause.acceptVisitor(visitor);

		if (whereClause != null)
			whereClause.acceptVisitor(visitor);

		if (orderByItems != null)
		{
			for (Iterator i = orderByItems.iterator(); i.hasNext();)
				((OrderByItem) i.next()).acceptVisitor(visitor);
		}
	}
}
