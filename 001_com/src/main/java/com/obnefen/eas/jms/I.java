package com.obnefen.eas.jms;

/**
 * An approximate numeric literal, such as 7E3, -57.9 or 3.5f.
 */
class I extends k
{
    I(String text)
    {
        super(Double.valueOf(text));
    }

    boolean maybeNumber()
    {
        return true;
    }

    boolean maybeBoolean()
    {
        return false;
    }
}
