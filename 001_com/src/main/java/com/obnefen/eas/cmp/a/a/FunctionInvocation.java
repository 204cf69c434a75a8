/*
 * Records a function call by name, with its arguments copied into an array and a kind code that is
 * string by default.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

import java.util.List;

public class FunctionInvocation extends Expression
{
	/**
	 * Kind codes for the type field; the two-argument constructor picks STRING_FUNCTION.
	 */
	final static int STRING_FUNCTION = 0;
	final static int NUMERIC_FUNCTION = 1;

	String name;
	Expression[] args;
	int type;

	public FunctionInvocation(String name, List args)
	{
		this(name, args, STRING_FUNCTION);
	}

	public FunctionInvocation(String name, List args, int type)
	{
		this.name = name;
		// The list must hold only Expression elements, or toArray throws ArrayStoreException;
		// later changes to the list do not reach this array.
		this.args = new Expression[args.size()];
		args.toArray(this.args);
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns the stored array itself, so changes made by a caller show up in the node.
	 */
	public Expression[] getArguments()
	{
		return args;
	}

	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTFunctionInvocation(this);
	}
}
