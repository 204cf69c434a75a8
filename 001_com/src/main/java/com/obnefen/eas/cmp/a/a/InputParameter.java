/*
 * Positional query parameter node, written as a question mark followed by its number.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

public class InputParameter extends Value
{
	final int count;

	/**
	 * Drops the first character and parses the rest, so "?3" gives 3; text that is not a number
	 * throws NumberFormatException.
	 */
	public InputParameter(String s)
	{
		count = Integer.parseInt(s.substring(1));
	}

	public InputParameter(int count)
	{
		this.count = count;
	}

	public int getCount()
	{
		return count;
	}

	public String toString()
	{
		return "?" + count;
	}

	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTInputParameter(this);
	}
}
