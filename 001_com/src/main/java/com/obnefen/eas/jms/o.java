/*
 * Evaluates one binary node of a selector against a message using three-valued logic, in which
 * null means UNKNOWN and the shared n.TRUE and n.FALSE are the boolean results. checkOperands
 * rejects unknown operator codes and has each operand check itself in the role the operator needs:
 * boolean for AND and OR, numeric for relations and arithmetic. eval dispatches by code to and,
 * or, equality, relation or arithmetic. Arithmetic on a non-number throws m.
 */
package com.obnefen.eas.jms;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

/**
 * A binary operation of a selector. The operator codes are those the parser passes: 0 =, 1 <>,
 * 2 <, 3 <=, 4 >, 5 >=, 6 AND, 7 OR, 8 +, 9 -, 10 *, 11 /.
 */
class o extends i
{
    /**
     * Indexed by operator code; its length of 12 is the bound that checkOperands uses for valid
     * codes.
     */
    static final String[] SYMBOLS = { "=", "<>", "<", "<=", ">", ">=", "AND", "OR", "+", "-", "*",
            "/" };

    i left;
    i right;
    int operator;

    o(i left, i right, int operator)
    {
        this.left = left;
        this.right = right;
        this.operator = operator;
    }

    boolean isArithmetic()
    {
        // Codes 8 to 11 are arithmetic, so an arithmetic node reports that it may yield a number
        // and any other node that it may yield a boolean.
        return operator >= 8;
    }

    boolean maybeNumber()
    {
        return isArithmetic();
    }

    boolean maybeBoolean()
    {
        return !isArithmetic();
    }

    void checkOperands() throws InvalidSelectorException
    {
        if (operator < 0 || operator >= SYMBOLS.length)
        {
            throw new InvalidSelectorException("unknown operator " + operator);
        }
        // Codes 0 and 1 fall to the final branch, which only recurses, so = and <> accept operands
        // of any type.
        if (operator == 6 || operator == 7)
        {
            left.typeCheck();
            right.typeCheck();
        }
        else if (isArithmetic() || operator >= 2)
        {
            left.numberCheck();
            right.numberCheck();
        }
        else
        {
            left.checkOperands();
            right.checkOperands();
        }
    }

    Object eval(d msg) throws j, JMSException
    {
        switch (operator)
        {
        case 6:
            return and(msg);
        case 7:
            return or(msg);
        case 0:
        case 1:
            // Both operands are evaluated before comparing, so an m thrown by either side ends the
            // whole evaluation.
            return equality(left.eval(msg), right.eval(msg));
        case 2:
        case 3:
        case 4:
        case 5:
            return relation(left.eval(msg), right.eval(msg));
        case 8:
        case 9:
        case 10:
        case 11:
            return arithmetic(left.eval(msg), right.eval(msg));
        default:
            // A code that passed checkOperands never reaches here; this guards trees that were
            // never checked.
            throw new j("unknown operator " + operator);
        }
    }

    /**
     * FALSE wins over UNKNOWN, so the right side is not evaluated when the left is FALSE.
     */
    Object and(d msg) throws j, JMSException
    {
        // FALSE AND UNKNOWN is FALSE, TRUE AND UNKNOWN is null (UNKNOWN), and TRUE AND TRUE is
        // TRUE.
        n l = asBoolean(left.eval(msg));
        if (l == n.FALSE)
        {
            return n.FALSE;
        }
        n r = asBoolean(right.eval(msg));
        if (r == n.FALSE)
        {
            return n.FALSE;
        }
        if (l == null || r == null)
        {
            return null;
        }
        return n.TRUE;
    }

    Object or(d msg) throws j, JMSException
    {
        // The mirror of and: a TRUE left side skips the right; UNKNOWN OR TRUE is TRUE and UNKNOWN
        // OR FALSE is UNKNOWN.
        n l = asBoolean(left.eval(msg));
        if (l == n.TRUE)
        {
            return n.TRUE;
        }
        n r = asBoolean(right.eval(msg));
        if (r == n.TRUE)
        {
            return n.TRUE;
        }
        if (l == null || r == null)
        {
            return null;
        }
        return n.FALSE;
    }

    /**
     * Values of unlike types are never equal nor unequal: the comparison is false.
     */
    Object equality(Object l, Object r)
    {
        // An UNKNOWN side makes both = and <> UNKNOWN.
        if (l == null || r == null)
        {
            return null;
        }
        boolean equal;
        // Numbers of different classes compare by value, so a Long 2 equals a Double 2.0.
        if (isNumber(l) && isNumber(r))
        {
            equal = compareNumbers(l, r) == 0;
        }
        else if (l.getClass() == r.getClass())
        {
            equal = l.equals(r);
        }
        else
        {
            return n.FALSE;
        }
        // bool maps the Java result to the shared instance, inverted for <>.
        return bool(operator == 0 ? equal : !equal);
    }

    Object relation(Object l, Object r)
    {
        if (l == null || r == null)
        {
            return null;
        }
        // A relation involving a non-number gives FALSE rather than UNKNOWN or an error, e.g. 'b'
        // > 1 is FALSE.
        if (!isNumber(l) || !isNumber(r))
        {
            return n.FALSE;
        }
        int c = compareNumbers(l, r);
        switch (operator)
        {
        case 2:
            return bool(c < 0);
        case 3:
            return bool(c <= 0);
        case 4:
            return bool(c > 0);
        default:
            return bool(c >= 0);
        }
    }

    Object arithmetic(Object l, Object r) throws m
    {
        if (l == null || r == null)
        {
            return null;
        }
        if (!isNumber(l) || !isNumber(r))
        {
            throw new m("arithmetic on non-numbers " + l + " " + SYMBOLS[operator] + " " + r);
        }
        // Long arithmetic is used only when both operands are Long, and it wraps on overflow:
        // Long.MAX_VALUE + 1 gives Long.MIN_VALUE. Any other pair of numbers is computed in
        // double.
        if (l instanceof Long && r instanceof Long)
        {
            long x = ((Long) l).longValue();
            long y = ((Long) r).longValue();
            switch (operator)
            {
            case 8:
                return new Long(x + y);
            case 9:
                return new Long(x - y);
            case 10:
                return new Long(x * y);
            default:
                // Long division by zero yields UNKNOWN instead of an ArithmeticException. Long
                // division truncates toward zero: 7 / 2 is 3 and -7 / 2 is -3.
                if (y == 0)
                {
                    return null;
                }
                return new Long(x / y);
            }
        }
        double x = ((Number) l).doubleValue();
        double y = ((Number) r).doubleValue();
        switch (operator)
        {
        case 8:
            return new Double(x + y);
        case 9:
            return new Double(x - y);
        case 10:
            return new Double(x * y);
        default:
            // Double division follows IEEE rules, so 1.0 / 0 is Infinity and 0.0 / 0 is NaN,
            // unlike the long case.
            return new Double(x / y);
        }
    }

    public String toString()
    {
        // Each binary node adds its own parentheses, so nested nodes print fully bracketed.
        return "(" + left + " " + SYMBOLS[operator] + " " + right + ")";
    }
}
