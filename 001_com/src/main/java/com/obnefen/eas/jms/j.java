package com.obnefen.eas.jms;

/**
 * A selector that cannot be evaluated: its expression is malformed.
 */
class j extends Exception
{
    j(String msg)
    {
        super(msg);
    }
}
