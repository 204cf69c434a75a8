/*
 * A message with no body, kind 0, that writes and reads nothing after the properties, so its
 * packed form is the property count and pairs alone.
 */
package com.obnefen.eas.jms;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * A message of header and properties only.
 */
public final class kb extends e
{
    public kb()
    {
        super();
    }

    public kb(d wire) throws JMSException
    {
        super(wire);
    }

    public kb(Message m) throws JMSException
    {
        super(m);
    }

    public int getMessageKind()
    {
        return 0;
    }

    public void encodeBody(DataOutputStream out)
    {
        // no body
    }

    public void decodeBody(DataInputStream in)
    {
        // no body
    }

    public void clearBody()
    {
        // There is no body to clear, so only the read-only flag is lifted.
        setBodyReadOnly(false);
    }
}
