/*
 * Evaluates BETWEEN over three sub-expressions, and both bounds count as inside. checkOperands
 * requires that each operand is able to be a number, and eval compares through compareNumbers.
 */
package com.obnefen.eas.jms;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

/**
 * expression [NOT] BETWEEN lower AND upper, bounds included.
 */
class h extends i
{
    i value;
    i lower;
    i upper;
    boolean negated;

    h(i value, i lower, i upper, boolean negated)
    {
        this.value = value;
        this.lower = lower;
        this.upper = upper;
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
        value.numberCheck();
        lower.numberCheck();
        upper.numberCheck();
    }

    Object eval(d msg) throws j, JMSException
    {
        Object v = value.eval(msg);
        Object lo = lower.eval(msg);
        Object hi = upper.eval(msg);
        // A null operand makes the result null (unknown), whether or not the test is negated.
        if (v == null || lo == null || hi == null)
        {
            return null;
        }
        if (!isNumber(v) || !isNumber(lo) || !isNumber(hi))
        {
            // A value that is not a number gives n.FALSE, even for NOT BETWEEN.
            return n.FALSE;
        }
        // For 5 BETWEEN 1 AND 5, compareNumbers(1, 5) is -1 and compareNumbers(5, 5) is 0; both
        // are at most 0, so the result is TRUE.
        boolean in = compareNumbers(lo, v) <= 0 && compareNumbers(v, hi) <= 0;
        return bool(negated ? !in : in);
    }

    public String toString()
    {
        return value + (negated ? " NOT BETWEEN " : " BETWEEN ") + lower + " AND " + upper;
    }
}
