package com.obnefen.eas.jms;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

/**
 * A node of a parsed message selector. Evaluation yields n.TRUE or n.FALSE for conditions, a Long
 * or Double for numbers, a String, or null where SQL would say NULL or UNKNOWN.
 */
abstract class i
{
    abstract Object eval(d msg) throws j, JMSException;

    /**
     * True unless the node can only be a string or a boolean.
     */
    abstract boolean maybeNumber();

    /**
     * True unless the node can only be a number or a string.
     */
    abstract boolean maybeBoolean();

    /**
     * Checks the operands of this node.
     */
    abstract void checkOperands() throws InvalidSelectorException;

    /**
     * Checks this node as a condition: it must be able to yield a boolean.
     */
    void typeCheck() throws InvalidSelectorException
    {
        if (!maybeBoolean())
        {
            throw new InvalidSelectorException("not a condition: " + this);
        }
        checkOperands();
    }

    /**
     * Checks this node as an arithmetic operand.
     */
    void numberCheck() throws InvalidSelectorException
    {
        if (!maybeNumber())
        {
            throw new InvalidSelectorException("not a number: " + this);
        }
        checkOperands();
    }

    //
    // helpers for the subclasses
    //

    static n bool(boolean b)
    {
        return b ? n.TRUE : n.FALSE;
    }

    /**
     * n.TRUE, n.FALSE or null (unknown); any other value fails the evaluation.
     */
    static n asBoolean(Object v) throws m
    {
        if (v == null || v instanceof n)
        {
            return (n) v;
        }
        throw new m("not a boolean: " + v);
    }

    static boolean isNumber(Object v)
    {
        return v instanceof Long || v instanceof Double;
    }

    /**
     * Brings a message value into the selector's forms: whole numbers as Long, others as Double,
     * booleans as n.
     */
    static Object normalize(Object v)
    {
        if (v instanceof Byte || v instanceof Short || v instanceof Integer)
        {
            return new Long(((Number) v).longValue());
        }
        if (v instanceof Float)
        {
            return new Double(((Float) v).doubleValue());
        }
        if (v instanceof Boolean)
        {
            return bool(((Boolean) v).booleanValue());
        }
        if (v instanceof Character)
        {
            return v.toString();
        }
        if (v instanceof byte[])
        {
            return null;
        }
        return v;
    }

    /**
     * Compares two numbers, as longs when both are whole.
     */
    static int compareNumbers(Object a, Object b)
    {
        if (a instanceof Long && b instanceof Long)
        {
            long x = ((Long) a).longValue();
            long y = ((Long) b).longValue();
            return x < y ? -1 : (x == y ? 0 : 1);
        }
        double x = ((Number) a).doubleValue();
        double y = ((Number) b).doubleValue();
        return x < y ? -1 : (x == y ? 0 : 1);
    }
}
