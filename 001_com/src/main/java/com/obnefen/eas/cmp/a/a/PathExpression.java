/*
 * Builds a dotted path such as a.b.c by appending identifiers in order. It then exposes them
 * through an iterator, as the last identifier, or as dotted text.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

import java.util.ArrayList;
import java.util.Iterator;

public class PathExpression extends Expression
{
	ArrayList identList = new ArrayList();

	/**
	 * Starts false and is set only through the package-private setter.
	 */
	boolean isRemoteRef = false;

	public PathExpression()
	{
	}

	public void appendIdent(String ident)
	{
		identList.add(ident);
	}

	void setIsRemoteRef(boolean isRemoteRef)
	{
		this.isRemoteRef = isRemoteRef;
	}

	public Iterator getIdents()
	{
		return identList.iterator();
	}

	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTPathExpression(this);
	}

	/**
	 * Walks to the end of the list and returns the final identifier, or null for an empty path.
	 */
	String getLastId()
	{
		String id = null;
		Iterator idents = getIdents();
		while (idents.hasNext())
		{
			id = (String) idents.next();
		}
		return id;
	}

	/**
	 * Needs at least one identifier, because the first next call throws NoSuchElementException on
	 * an empty path; identifiers [a, b] give a.b.
	 */
	public String toString()
	{
		Iterator idents = getIdents();
		StringBuffer sb = new StringBuffer(idents.next().toString());
		while (idents.hasNext())
		{
			sb.append(".");
			sb.append(idents.next());
		}
		return sb.toString();
	}
}
