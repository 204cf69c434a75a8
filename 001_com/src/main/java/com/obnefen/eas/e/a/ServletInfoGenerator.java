/*
 * Emits a getServletInfo method returning the stored text as an escaped string literal, with the
 * return line indented one level; getContent exposes the unescaped text.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

public class ServletInfoGenerator extends AbstractGenerator
{
	String content;

	public ServletInfoGenerator( IndentingPrintWriter pOut, String pValue )
	{
		super( pOut );
		content = pValue;
	}

	public String getContent()
	{
		return this.content;
	}

	public void generate( boolean pHttpResponseBuffering )
	{
		println( "public String getServletInfo() {" );
		incr();
		println( "return \"" + escapeText( content ) + "\";" );
		decr();
		println( "}" );
	}
}
