package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import org.apache.log4j.Category;

/** 
 * Base class for the envelope and header handlers.
 */
public class r extends d
{
    /**
     * log4j logger initialization
     */
    private final static Category log = Category.getInstance( r.class );
    
    /**
     * Constructor.
     */
    protected r(MessageBase messageInfo)
    {
        super(messageInfo);
    }
}
