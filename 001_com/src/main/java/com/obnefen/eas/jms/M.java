/*
 * Tests whether the value of a message identifier is one of a fixed set of strings, answering with
 * true, false or unknown as selector logic needs.
 */
package com.obnefen.eas.jms;

import java.util.Set;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

/**
 * identifier [NOT] IN ('a', 'b', ...): the identifier must be a string.
 */
class M extends i
{
    J identifier;
    Set values;
    boolean negated;

    M(String identifier, Set values, boolean negated)
    {
        this.identifier = new J(identifier);
        this.values = values;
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
        // the parser admits only string literals in the list
    }

    Object eval(d msg) throws JMSException
    {
        // A missing value gives null, meaning unknown, with or without NOT. A non-string value
        // gives FALSE even with NOT, so Long 5 NOT IN ('a') is FALSE, not TRUE.
        Object v = identifier.eval(msg);
        if (v == null)
        {
            return null;
        }
        if (!(v instanceof String))
        {
            return n.FALSE;
        }
        boolean in = values.contains(v);
        return bool(negated ? !in : in);
    }

    public String toString()
    {
        return identifier + (negated ? " NOT IN " : " IN ") + values;
    }
}
