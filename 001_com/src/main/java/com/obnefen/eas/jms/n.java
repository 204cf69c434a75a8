package com.obnefen.eas.jms;

/**
 * The boolean literals; evaluation results compare against these two instances.
 */
final class n extends k
{
    static final n TRUE = new n(Boolean.TRUE);
    static final n FALSE = new n(Boolean.FALSE);

    private n(Boolean value)
    {
        super(value);
    }

    /**
     * A boolean evaluates to the shared instance itself.
     */
    Object eval(d msg)
    {
        return this;
    }

    n not()
    {
        return this == TRUE ? FALSE : TRUE;
    }

    boolean maybeNumber()
    {
        return false;
    }

    boolean maybeBoolean()
    {
        return true;
    }
}
