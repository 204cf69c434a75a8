/*
 * String literal node; decodeString turns quoted source text into the literal's value.
 */
package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.TranslationException;
import com.obnefen.eas.cmp.a.ASTVisitor;

public class StringValue extends Value
{
	String value;

	public StringValue()
	{
	}

	public StringValue(String value)
	{
		this.value = value;
	}

	public String toString()
	{
		return value;
	}

	/**
	 * Skips the first and last characters and turns each doubled quote into one. For example,
	 * 'it''s' gives it's and '''' gives a single quote, while text under two characters gives an
	 * empty string.
	 */
	public static String decodeString(String s)
	{
		int len = s.length();
		StringBuffer sb = new StringBuffer();
		int i = 1;
		while (i < len - 1)
		{
			char c = s.charAt(i);
			if (c == '\'' && s.charAt(i + 1) == '\'')
			{
				i++;
			}

			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	@Override
	public void acceptVisitor(ASTVisitor visitor) throws TranslationException
	{
		visitor.visitASTStringValue(this);
	}
}
