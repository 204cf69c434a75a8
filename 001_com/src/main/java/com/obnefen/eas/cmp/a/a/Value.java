package com.obnefen.eas.cmp.a.a;

import com.obnefen.eas.cmp.a.a_2;
import com.obnefen.eas.cmp.a.b;

public abstract class Value extends Expression
{
	/**
	 * Long, double, boolean and null literals all reach the visitor through here.
	 */
	@Override
	public void acceptVisitor(b visitor) throws a_2
	{
		visitor.visitASTValue(this);
	}
}
