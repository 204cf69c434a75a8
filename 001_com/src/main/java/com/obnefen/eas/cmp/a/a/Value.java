/*
 * Base class for the literals and parameters in the query tree.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

public abstract class Value extends Expression
{
	/**
	 * Boolean, double, long and null literals use this default; InputParameter and StringValue
	 * override it with their own visit methods.
	 */
	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTValue(this);
	}
}
