/*
 * Emits an out.print call for literal text once it is escaped for a Java string literal; empty
 * text produces nothing. generate replaces content with its escaped form.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

public class TextGenerator extends AbstractGenerator
{
    String content;

    public TextGenerator( IndentingPrintWriter pOut, String pText )
    {
    	super( pOut );
    	content = pText;
    }

    public void generate( boolean pHttpResponseBuffering )
    {
    	content = escapeText( content );
    	if( content != null && content.length() > 0 )
        {
    		println
    		(
                "out.print(\"" + content + "\");"
    		);
        }
    }
}
