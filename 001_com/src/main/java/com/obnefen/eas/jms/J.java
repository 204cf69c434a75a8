package com.obnefen.eas.jms;

import javax.jms.DeliveryMode;
import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

/**
 * An identifier: one of the header fields a selector may name, or else a message property. A
 * missing property is null.
 */
class J extends i
{
    String name;

    J(String name)
    {
        this.name = name;
    }

    Object eval(d msg) throws JMSException
    {
        if (name.equals("JMSDeliveryMode"))
        {
            return msg.jms_deliveryMode == DeliveryMode.PERSISTENT ? "PERSISTENT" : "NON_PERSISTENT";
        }
        if (name.equals("JMSPriority"))
        {
            return new Long(msg.jms_priority);
        }
        if (name.equals("JMSMessageID"))
        {
            return msg.jms_messageID;
        }
        if (name.equals("JMSTimestamp"))
        {
            return new Long(msg.jms_timestamp);
        }
        if (name.equals("JMSCorrelationID"))
        {
            return msg.jms_correlationID;
        }
        if (name.equals("JMSType"))
        {
            return msg.jms_type;
        }
        return normalize(msg.getProperty(name));
    }

    boolean maybeNumber()
    {
        return true;
    }

    boolean maybeBoolean()
    {
        return true;
    }

    void checkOperands() throws InvalidSelectorException
    {
        // an identifier has no operands
    }

    public String toString()
    {
        return name;
    }
}
