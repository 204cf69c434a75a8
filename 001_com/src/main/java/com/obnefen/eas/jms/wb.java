/*
 * Negates a number or a truth value of a selector, picked by the operator code. checkOperands asks
 * the operand for a numeric or a boolean check to suit the operator, and eval works out the
 * operand against the message and then applies the operation. A null operand value gives null for
 * both operators, keeping unknown values unknown.
 */
package com.obnefen.eas.jms;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

/**
 * A unary operation of a selector: 0 is arithmetic negation, 2 is NOT.
 */
class wb extends i
{
    i operand;
    int operator;

    wb(i operand, int operator)
    {
        this.operand = operand;
        this.operator = operator;
    }

    boolean maybeNumber()
    {
        return operator == 0;
    }

    boolean maybeBoolean()
    {
        return operator == 2;
    }

    void checkOperands() throws InvalidSelectorException
    {
        if (operator == 0)
        {
            operand.numberCheck();
        }
        else if (operator == 2)
        {
            operand.typeCheck();
        }
        else
        {
            throw new InvalidSelectorException("unknown operator " + operator);
        }
    }

    Object eval(d msg) throws j, JMSException
    {
        Object v = operand.eval(msg);
        if (operator == 2)
        {
            n b = asBoolean(v);
            // Null from asBoolean stays null, so NOT of an unknown value is still unknown.
            return b == null ? null : b.not();
        }
        if (operator != 0)
        {
            throw new j("unknown operator " + operator);
        }
        if (v == null)
        {
            return null;
        }
        // The boxed type is kept: a Long gives a Long and a Double gives a Double.
        if (v instanceof Long)
        {
            return new Long(-((Long) v).longValue());
        }
        if (v instanceof Double)
        {
            return new Double(-((Double) v).doubleValue());
        }
        // A value of any other type cannot be negated and ends evaluation with an error.
        throw new m("cannot negate " + v);
    }

    public String toString()
    {
        return (operator == 2 ? "NOT " : "-") + operand;
    }
}
