/*
 * Models a JSP component by its file name and derives a class name for it from the owning web
 * application's URI.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.JSPComponent;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.WebApplication;

import java.util.StringTokenizer;

/** Implementation for the JSPComponent class.
 **/

public class JSPComponentImpl extends WebComponentBase
    implements JSPComponent
{
    protected String jspFilename;

    public void setJSPFilename( String filename )
    {
        jspFilename = filename;
    }

    public String getJSPFilename()
    {
        return jspFilename;
    }

    public void accept( MetaModelVisitor visitor )
    {
    	visitor.visit( this );
        visitChildren( visitor );
    }

    /**
     * Builds a class name from the owning web application's URI and the
     * given file name, replacing '/', '.' and '-' by their hex codes.
     **/
    public String mangleClassName( String filename )
    {
        // The owner must be a WebApplication; any other owner makes this cast throw
        // ClassCastException.
        String context_path = ((WebApplication)getOwner()).getURI();
        String context_prefix=null;

        if( context_path == null )
        {
            context_prefix = "";
        }
        else
        {
            // Dots in the URI become underscores here, so only '/' and '-' from the URI reach the
            // hex encoding below.
            context_prefix = context_path.replace( '.', '_' )+'_';
        }

        StringBuffer name = new StringBuffer( context_prefix );
        name.append( filename );

        // Delimiters are returned as tokens so each can be swapped for its code. With URI
        // "shop.v1" and file name "/a-b.jsp", the text "shop_v1_/a-b.jsp" becomes
        // "shop_v1_002Fa002Db002Ejsp".
        StringTokenizer parser = new StringTokenizer( name.toString(), "/.-", true );

        name = new StringBuffer();

        String tmp = "";

        while( parser.hasMoreElements() )
        {
            tmp = parser.nextToken();

            if( tmp.equals( "/" ) )
            {
                name.append( "002F" );
            }
            else if( tmp.equals( "." ) )
            {
                name.append( "002E" );
            }
            else if( tmp.equals( "-" ) )
            {
                name.append( "002D" );
            }
            else
            {
                name.append( tmp );
            }
        }

        String full_name = name.toString();

        // A leading digit gets an underscore: a null URI with "1.jsp" gives "_1002Ejsp". An empty
        // result makes charAt(0) throw StringIndexOutOfBoundsException.
        if( Character.isDigit( full_name.charAt( 0 ) ) )
        {
            full_name = "_"+full_name;
        }

        return full_name;
    }


}
