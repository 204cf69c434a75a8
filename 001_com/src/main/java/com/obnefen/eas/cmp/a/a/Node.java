/*
 * Root of the query tree: every node hands itself to an ASTVisitor through acceptVisitor.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

import org.apache.log4j.Category;

public abstract class Node
{
	/**
	 * One log4j category for Node, reachable from every class in this package.
	 */
	final static Category log = Category.getInstance(Node.class.getName());
	
	public abstract void acceptVisitor(ASTVisitor visitor) throws TranslationException;
}
