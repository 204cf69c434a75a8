/*
 * One FROM declaration that binds an identifier to a path, as either a collection member or a
 * range variable.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

public class VarDeclaration
{
	/**
	 * Values for kind; the constructor stores any int as given.
	 */
	public static final int COLLECTION_MEMBER_DECLARATION = 0;
	public static final int RANGE_VAR_DECLARATION = 1;

	int kind;
	String ident;
	PathExpression pathExpr;

	public VarDeclaration(String ident, PathExpression pathExpr, int kind)
	{
		this.ident = ident;
		this.pathExpr = pathExpr;
		this.kind = kind;
	}

	public String getIdent()
	{
		return ident;
	}

	public int getKind()
	{
		return kind;
	}

	public PathExpression getPathExpr()
	{
		return pathExpr;
	}

	/**
	 * Package-private; Query.acceptVisitor calls it once for each FROM entry.
	 */
	void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTVarDeclaration(this);
	}

	/**
	 * The path part comes from PathExpression.toString, so a non-null path with no identifiers
	 * throws here.
	 */
	public String toString()
	{
		return "[declare " + ident + " as " + pathExpr;
	}
}
