package com.obnefen.eas.jms;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * The form in which a message travels between client and provider and is stored by the provider:
 * the header fields, the packed properties and body, and the delivery data the provider stamps on
 * it (consumer name, ack ID and stored message ID).
 */
public class d implements Serializable
{
    private static final long serialVersionUID = 7020L;

    int kind;

    String jms_messageID;
    long jms_timestamp;
    String jms_correlationID;
    Destination jms_replyTo;
    JmsDestination jms_destination;
    int jms_deliveryMode;
    boolean jms_redelivered;
    String jms_type;
    long jms_expiration;
    int jms_priority;

    /**
     * Properties and body as written by {@link e#encode()}.
     */
    byte[] data;

    String consumerName;
    long ackID;
    long MSGID;

    /**
     * The properties, unpacked from data when a selector first asks for one.
     */
    transient HashMap properties;

    d()
    {
    }

    /**
     * Packs any JMS message; a message of another provider is first copied into the matching
     * message class of this one.
     */
    static d forMessage(Message message) throws JMSException
    {
        e m;
        if (message instanceof e)
        {
            m = (e) message;
        }
        else if (message instanceof TextMessage)
        {
            m = new TextMessageImpl((TextMessage) message);
        }
        else if (message instanceof BytesMessage)
        {
            m = new BytesMessageImpl((BytesMessage) message);
        }
        else if (message instanceof MapMessage)
        {
            m = new MapMessageImpl((MapMessage) message);
        }
        else if (message instanceof StreamMessage)
        {
            m = new StreamMessageImpl((StreamMessage) message);
        }
        else if (message instanceof ObjectMessage)
        {
            m = new jb((ObjectMessage) message);
        }
        else
        {
            m = new kb(message);
        }
        d w = new d();
        w.kind = m.getMessageKind();
        w.jms_messageID = m.getJMSMessageID();
        w.jms_timestamp = m.getJMSTimestamp();
        w.jms_correlationID = m.getJMSCorrelationID();
        w.jms_replyTo = m.getJMSReplyTo();
        w.jms_destination = (JmsDestination) m.getJMSDestination();
        w.jms_deliveryMode = m.getJMSDeliveryMode();
        w.jms_redelivered = m.getJMSRedelivered();
        w.jms_type = m.getJMSType();
        w.jms_expiration = m.getJMSExpiration();
        w.jms_priority = m.getJMSPriority();
        w.data = m.encode();
        return w;
    }

    /**
     * Unpacks into the message class named by the kind.
     */
    e toMessage() throws JMSException
    {
        switch (kind)
        {
        case 0:
            return new kb(this);
        case 1:
            return new TextMessageImpl(this);
        case 2:
            return new BytesMessageImpl(this);
        case 3:
            return new StreamMessageImpl(this);
        case 4:
            return new jb(this);
        case 5:
            return new MapMessageImpl(this);
        default:
            throw new JMSException("unknown message kind " + kind);
        }
    }

    /**
     * A copy for one more receiver; header and packed body are shared, the delivery data is not.
     */
    d copy()
    {
        d w = new d();
        w.kind = kind;
        w.jms_messageID = jms_messageID;
        w.jms_timestamp = jms_timestamp;
        w.jms_correlationID = jms_correlationID;
        w.jms_replyTo = jms_replyTo;
        w.jms_destination = jms_destination;
        w.jms_deliveryMode = jms_deliveryMode;
        w.jms_redelivered = jms_redelivered;
        w.jms_type = jms_type;
        w.jms_expiration = jms_expiration;
        w.jms_priority = jms_priority;
        w.data = data;
        w.MSGID = MSGID;
        return w;
    }

    boolean isTopicMessage()
    {
        return jms_destination != null && jms_destination.isTopic();
    }

    /**
     * A zero expiration never expires.
     */
    boolean isExpired(long now)
    {
        return jms_expiration != 0 && jms_expiration < now;
    }

    void setConsumerName(String name)
    {
        consumerName = name;
    }

    String getConsumerName()
    {
        return consumerName;
    }

    void setAckID(long id)
    {
        ackID = id;
    }

    long getAckID()
    {
        return ackID;
    }

    void setMSGID(long id)
    {
        MSGID = id;
    }

    long getMSGID()
    {
        return MSGID;
    }

    /**
     * A property value as a selector sees it, unpacked from the packed properties on first use.
     */
    synchronized Object getProperty(String name) throws JMSException
    {
        if (properties == null)
        {
            HashMap props = new HashMap();
            try
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int n = in.readInt();
                for (int i = 0; i < n; i++)
                {
                    String key = in.readUTF();
                    props.put(key, H.readObject(in));
                }
            }
            catch (IOException ex)
            {
                JMSException je = new JMSException("cannot unpack properties");
                je.setLinkedException(ex);
                throw je;
            }
            properties = props;
        }
        return properties.get(name);
    }

    public String toString()
    {
        return "JMSWireMessage[id=" + jms_messageID + "; dest=" + jms_destination + "; consumer="
                + consumerName + "; ack=" + ackID + "]";
    }
}
