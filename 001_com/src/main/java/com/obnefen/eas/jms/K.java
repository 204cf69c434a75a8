package com.obnefen.eas.jms;

/**
 * A string literal.
 */
class K extends k
{
    K(String value)
    {
        super(value);
    }

    /**
     * Turns the token text 'it''s' into it's: the enclosing quotes go and each doubled quote
     * becomes one.
     */
    static String decodeString(String text)
    {
        String t = text;
        if (t.length() >= 2 && t.charAt(0) == '\'' && t.charAt(t.length() - 1) == '\'')
        {
            t = t.substring(1, t.length() - 1);
        }
        StringBuffer buf = new StringBuffer(t.length());
        for (int p = 0; p < t.length(); p++)
        {
            char ch = t.charAt(p);
            buf.append(ch);
            if (ch == '\'' && p + 1 < t.length() && t.charAt(p + 1) == '\'')
            {
                p++;
            }
        }
        return buf.toString();
    }

    boolean maybeNumber()
    {
        return false;
    }

    boolean maybeBoolean()
    {
        return false;
    }

    public String toString()
    {
        return "'" + value + "'";
    }
}
