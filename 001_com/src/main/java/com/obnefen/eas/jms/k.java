package com.obnefen.eas.jms;

import javax.jms.InvalidSelectorException;

/**
 * A literal of a selector; it evaluates to its fixed value.
 */
abstract class k extends i
{
    Object value;

    k(Object value)
    {
        this.value = value;
    }

    Object eval(d msg)
    {
        return value;
    }

    void checkOperands() throws InvalidSelectorException
    {
        // a literal has no operands
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
