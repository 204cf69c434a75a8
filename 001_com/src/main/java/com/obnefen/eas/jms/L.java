package com.obnefen.eas.jms;

/**
 * An exact numeric literal, as in Java: decimal, octal or hexadecimal, with an optional L.
 */
class L extends k
{
    L(String text)
    {
        super(parse(text));
    }

    static Long parse(String text)
    {
        String t = text;
        if (t.endsWith("l") || t.endsWith("L"))
        {
            t = t.substring(0, t.length() - 1);
        }
        return Long.decode(t);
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
