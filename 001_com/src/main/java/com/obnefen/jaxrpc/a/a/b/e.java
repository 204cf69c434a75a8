package com.obnefen.jaxrpc.a.a.b;

import javax.activation.DataHandler;

/**
 * Base implementation of ReferenceableHandler interface that supports all basic handler mechanism.
 */
public abstract class e
    implements b
{

    protected String id;
    protected com.obnefen.jaxrpc.a.a.d context;

    /**
     * Sets the ID of the reference and this handler.
     * @param id
     */
    public void setID(String id)
    {
        // Remove # from reference ids.
        if( id.startsWith( "#" ) )
        {
            // Only one leading "#" is removed, so "#id3" becomes "id3". id must not be null, since
            // startsWith on null throws.
            id = id.substring(1);
        }
        this.id = id;
    }

    public String getID()
    {
        return id;
    }

    public void setContext(com.obnefen.jaxrpc.a.a.d context)
    {
        this.context = context;
    }

    /**
     * Converts a String value to a DataHandler when the expected type is a DataHandler.
     */
    protected Object checkMimeValue( Class classType, Object value ) {

        // Returns value unchanged when either argument is null, when the target is not a
        // DataHandler type, or when value is neither a DataHandler nor a String.
        if( value != null && classType != null )
        {
            if( DataHandler.class.isAssignableFrom( classType ) ) {
                if( value instanceof DataHandler ) {
                    return value;
                }
                if( value instanceof String ) {
                    // The WSDL expects a DataHandler, but we have a String. Convert to DataHandler.
                    return new DataHandler( new com.obnefen.jaxrpc.util.a.a( (String)value ) );
                }
            }
        }

        return value;
    }
}
