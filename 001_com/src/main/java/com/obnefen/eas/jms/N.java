/*
 * Tests whether a message header field or property has a value at all.
 */
package com.obnefen.eas.jms;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

/**
 * identifier IS [NOT] NULL; never unknown.
 */
class N extends i
{
    J identifier;
    boolean negated;

    N(String identifier, boolean negated)
    {
        this.identifier = new J(identifier);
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
        // the operand is an identifier
    }

    Object eval(d msg) throws JMSException
    {
        // Only a missing value counts as null, so this yields TRUE or FALSE and never null. A
        // property set to 0 or false is not null.
        boolean isNull = identifier.eval(msg) == null;
        return bool(negated ? !isNull : isNull);
    }

    public String toString()
    {
        return identifier + (negated ? " IS NOT NULL" : " IS NULL");
    }
}
