/*
 * Emits one out.print statement whose argument is the stored text copied verbatim, so that text
 * must already be a Java expression.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

public class ExpressionGenerator extends AbstractGenerator
{
	String content;

	public ExpressionGenerator( IndentingPrintWriter pOut, String pValue )
	{
		super( pOut );
		content = pValue;
	}

	public void generate( boolean pHttpResponseBuffering )
	{
		println( "out.print(" + content + ");" );
	}
}
