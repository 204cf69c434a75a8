package com.obnefen.eas.jms;

/**
 * A selector whose value cannot be decided for the message at hand, because a value has the wrong
 * type; the message does not match.
 */
class m extends j
{
    m(String msg)
    {
        super(msg);
    }
}
