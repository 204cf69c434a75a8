/*
 * Evaluates LIKE on one named value with a recursive matcher over the pattern. A null value yields
 * null, and a value that is not a string yields n.FALSE whether negated or not. Otherwise matches
 * runs from the start of both strings, and NOT flips its result.
 */
package com.obnefen.eas.jms;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

/**
 * identifier [NOT] LIKE 'pattern' [ESCAPE 'c']: _ matches one character and % any sequence; the
 * escape character makes the next _ or % literal.
 */
class lb extends i
{
    J identifier;
    String pattern;
    String escape;
    boolean negated;

    lb(String identifier, String pattern, String escape, boolean negated)
    {
        this.identifier = new J(identifier);
        this.pattern = pattern;
        this.escape = escape;
        this.negated = negated;
    }

    boolean maybeNumber()
    {
        return false;
    }

    boolean maybeBoolean()
    {
        return true;
    }

    void checkOperands() throws InvalidSelectorException
    {
        // A null escape is allowed, and any escape that is not exactly one character is rejected
        // when the selector is checked.
        if (escape != null && escape.length() != 1)
        {
            throw new InvalidSelectorException("escape must be one character: '" + escape + "'");
        }
    }

    Object eval(d msg) throws JMSException
    {
        Object v = identifier.eval(msg);
        if (v == null)
        {
            return null;
        }
        if (!(v instanceof String))
        {
            return n.FALSE;
        }
        boolean like = matches((String) v, 0, 0);
        return bool(negated ? !like : like);
    }

    /**
     * Matches s from position si against the pattern from position pi.
     */
    boolean matches(String s, int si, int pi)
    {
        // The 0 is only a placeholder; every use of esc is guarded by escape != null.
        char esc = escape == null ? 0 : escape.charAt(0);
        while (pi < pattern.length())
        {
            char p = pattern.charAt(pi);
            // The escape makes whatever character follows it literal, so "50\%" with escape "\"
            // matches "50%". An escape at the very end of the pattern fails this test and is
            // matched as an ordinary character.
            if (escape != null && p == esc && pi + 1 < pattern.length())
            {
                if (si >= s.length() || s.charAt(si) != pattern.charAt(pi + 1))
                {
                    return false;
                }
                si++;
                pi += 2;
            }
            else if (p == '%')
            {
                // % tries every split point, and k runs up to s.length() inclusive so it can also
                // match an empty rest. For "a%c" against "abc", k=1 fails on 'b' versus 'c', then
                // k=2 reaches the pattern's end with si at 3 and matches.
                for (int k = si; k <= s.length(); k++)
                {
                    if (matches(s, k, pi + 1))
                    {
                        return true;
                    }
                }
                return false;
            }
            else if (p == '_')
            {
                if (si >= s.length())
                {
                    return false;
                }
                si++;
                pi++;
            }
            else
            {
                if (si >= s.length() || s.charAt(si) != p)
                {
                    return false;
                }
                si++;
                pi++;
            }
        }
        // The whole string must be used up, so "abc" against the pattern "ab" stops with si at 2,
        // which is less than 3, and returns false.
        return si == s.length();
    }

    public String toString()
    {
        return identifier + (negated ? " NOT LIKE '" : " LIKE '") + pattern + "'";
    }
}
