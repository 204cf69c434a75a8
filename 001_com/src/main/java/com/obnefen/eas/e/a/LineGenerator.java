/*
 * Writes its stored text unchanged as one line of generated code at the writer's current
 * indentation.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

public class LineGenerator extends AbstractGenerator
{
	String content;

	public LineGenerator( IndentingPrintWriter pOut, String pValue )
	{
		super( pOut );
		content = pValue;
	}

	public void generate( boolean pHttpResponseBuffering )
	{
		println( content );
	}
}
