/*
 * Holds a message's header fields and its property map, and turns them plus a subclass's body into
 * the packed bytes a d carries, then back again. encode writes the property count, then each name
 * and value, then the body through encodeBody. The d-based constructor reads that same layout in
 * the same order, hands the rest of the stream to decodeBody, and then marks properties and body
 * read-only. Property setters check the read-only flag, the name and the allowed value types. A
 * received message keeps its d for the ack ID and passes acknowledge on to its f target once one
 * is set.
 */
package com.obnefen.eas.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

/**
 * Base of the provider's messages: header fields, properties and the read-only flags. A subclass
 * adds its body and writes and reads it in encodeBody and decodeBody; a message received from the
 * provider is built from its {@link d} and remembers it for acknowledgement.
 */
public abstract class e implements Message
{
    String messageID;
    long timestamp;
    String correlationID;
    Destination replyTo;
    JmsDestination destination;
    /**
     * deliveryMode and priority start at the JMS defaults so that a client-made message that never
     * sets them still packs valid values; both constructors that copy overwrite them.
     */
    int deliveryMode = Message.DEFAULT_DELIVERY_MODE;
    boolean redelivered;
    String type;
    long expiration;
    int priority = Message.DEFAULT_PRIORITY;

    /**
     * Values stored through the setters are Boolean, Byte, Short, Integer, Long, Float, Double,
     * String or null; the two copying constructors put values in as read, without that type check.
     */
    HashMap properties = new HashMap();

    /**
     * Set by the d-based constructor, cleared only by clearProperties, and checked by setProperty.
     */
    private boolean propsReadOnly = false;
    /**
     * Checked by a subclass's body setters, for example jb.setObject, and lifted by kb's and jb's
     * clearBody.
     */
    private boolean bodyReadOnly = false;

    /**
     * The wire form this message was unpacked from; null for a message made by a client.
     */
    transient d wire;

    /**
     * While this is null, acknowledge does nothing.
     */
    transient f ackTarget;

    //
    // Body handling, provided by the subclasses
    //

    public abstract int getMessageKind();

    /**
     * The body follows the properties with no length in front of it, so decodeBody must read
     * exactly what this writes.
     */
    public abstract void encodeBody(DataOutputStream out) throws IOException, JMSException;

    public abstract void decodeBody(DataInputStream in) throws IOException, JMSException;

    public abstract void clearBody() throws JMSException;

    //
    // Construction
    //

    protected e()
    {
    }

    /**
     * Unpacks header, properties and body from the wire form; the result is read-only, as a
     * received message must be.
     */
    protected e(d wire) throws JMSException
    {
        // Kept so that toString and getJMSWireMessage can reach the ack ID and the other delivery
        // data.
        this.wire = wire;
        messageID = wire.jms_messageID;
        timestamp = wire.jms_timestamp;
        correlationID = wire.jms_correlationID;
        replyTo = wire.jms_replyTo;
        destination = wire.jms_destination;
        deliveryMode = wire.jms_deliveryMode;
        redelivered = wire.jms_redelivered;
        type = wire.jms_type;
        expiration = wire.jms_expiration;
        priority = wire.jms_priority;
        try
        {
            // The layout is an int count n, then n pairs of a writeUTF name and a value read by
            // H.readObject, then the body; with a count of 0 the stream goes straight to
            // decodeBody.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(wire.data));
            int n = in.readInt();
            for (int i = 0; i < n; i++)
            {
                String key = in.readUTF();
                properties.put(key, H.readObject(in));
            }
            // decodeBody runs inside this superclass constructor, before the subclass's own field
            // initializers run, so a field that decodeBody fills must have no initializer or it
            // would be reset afterwards.
            decodeBody(in);
        }
        catch (IOException ex)
        {
            // Any IOException is wrapped here as the linked exception, including an EOFException
            // from data that ends early.
            JMSException je = new JMSException("cannot unpack message");
            je.setLinkedException(ex);
            throw je;
        }
        // A received message stays read-only until clearProperties or clearBody, so its setters
        // throw MessageNotWriteableException.
        propsReadOnly = true;
        bodyReadOnly = true;
    }

    /**
     * Copies header and properties of any JMS message; the subclass copies the body.
     */
    protected e(Message m) throws JMSException
    {
        messageID = m.getJMSMessageID();
        timestamp = m.getJMSTimestamp();
        correlationID = m.getJMSCorrelationID();
        replyTo = m.getJMSReplyTo();
        Destination dest = m.getJMSDestination();
        // A destination from another provider cannot fit d's JmsDestination field, so copying
        // stops with InvalidDestinationException; null passes through.
        if (dest != null && !(dest instanceof JmsDestination))
        {
            throw new InvalidDestinationException("foreign destination " + dest);
        }
        destination = (JmsDestination) dest;
        deliveryMode = m.getJMSDeliveryMode();
        redelivered = m.getJMSRedelivered();
        type = m.getJMSType();
        expiration = m.getJMSExpiration();
        priority = m.getJMSPriority();
        // Each property is copied as the other message's object value, without setObjectProperty's
        // type check; the body is left to the subclass constructor.
        for (Enumeration names = m.getPropertyNames(); names.hasMoreElements();)
        {
            String name = (String) names.nextElement();
            properties.put(name, m.getObjectProperty(name));
        }
    }

    /**
     * Writes the properties and then the body, the layout the (d) constructor reads.
     */
    byte[] encode() throws JMSException
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The count comes first so the reader knows how many pairs follow; with two properties
            // this writes 2, then two name/value pairs, then the body bytes.
            out.writeInt(properties.size());
            for (Iterator i = properties.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry) i.next();
                out.writeUTF((String) entry.getKey());
                H.writeObject(out, entry.getValue());
            }
            // Properties must come before the body, because d.getProperty reads only the count and
            // the pairs and never touches the body.
            encodeBody(out);
            out.flush();
            return bytes.toByteArray();
        }
        catch (IOException ex)
        {
            // An IOException from a value or the body becomes a JMSException with the cause
            // linked.
            JMSException je = new JMSException("cannot pack message");
            je.setLinkedException(ex);
            throw je;
        }
    }

    /**
     * Null for a message made by a client.
     */
    d getJMSWireMessage()
    {
        return wire;
    }

    /**
     * acknowledge forwards to the target set here.
     */
    void setAcknowledgeTarget(f ack)
    {
        this.ackTarget = ack;
    }

    //
    // Read-only flags
    //

    boolean isPropsReadOnly()
    {
        return propsReadOnly;
    }

    void setPropsReadOnly(boolean ro)
    {
        propsReadOnly = ro;
    }

    boolean isBodyReadOnly()
    {
        return bodyReadOnly;
    }

    void setBodyReadOnly(boolean ro)
    {
        bodyReadOnly = ro;
    }

    //
    // Header
    //

    public String getJMSMessageID()
    {
        return messageID;
    }

    public void setJMSMessageID(String id)
    {
        messageID = id;
    }

    public long getJMSTimestamp()
    {
        return timestamp;
    }

    public void setJMSTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public byte[] getJMSCorrelationIDAsBytes()
    {
        // Both this getter and the byte setter use the platform default charset, so they convert
        // back and forth the same way within one JVM.
        return correlationID == null ? null : correlationID.getBytes();
    }

    public void setJMSCorrelationIDAsBytes(byte[] id)
    {
        correlationID = id == null ? null : new String(id);
    }

    public void setJMSCorrelationID(String id)
    {
        correlationID = id;
    }

    public String getJMSCorrelationID()
    {
        return correlationID;
    }

    public Destination getJMSReplyTo()
    {
        return replyTo;
    }

    public void setJMSReplyTo(Destination replyTo)
    {
        this.replyTo = replyTo;
    }

    public Destination getJMSDestination()
    {
        return destination;
    }

    /**
     * Only the provider's own destinations can be carried to the provider.
     */
    public void setJMSDestination(Destination dest) throws JMSException
    {
        // This is the same check as in the copying constructor, and null clears the destination.
        if (dest != null && !(dest instanceof JmsDestination))
        {
            throw new InvalidDestinationException("foreign destination " + dest);
        }
        destination = (JmsDestination) dest;
    }

    public int getJMSDeliveryMode()
    {
        return deliveryMode;
    }

    public void setJMSDeliveryMode(int mode)
    {
        deliveryMode = mode;
    }

    public boolean getJMSRedelivered()
    {
        return redelivered;
    }

    public void setJMSRedelivered(boolean redelivered)
    {
        this.redelivered = redelivered;
    }

    public String getJMSType()
    {
        return type;
    }

    public void setJMSType(String type)
    {
        this.type = type;
    }

    public long getJMSExpiration()
    {
        return expiration;
    }

    public void setJMSExpiration(long expiration)
    {
        this.expiration = expiration;
    }

    public int getJMSPriority()
    {
        return priority;
    }

    public void setJMSPriority(int priority)
    {
        this.priority = priority;
    }

    //
    // Properties
    //

    public void clearProperties()
    {
        // Clearing also lifts the read-only state, so a received message's properties can be set
        // again; the body flag is left as it is.
        properties.clear();
        propsReadOnly = false;
    }

    public boolean propertyExists(String name)
    {
        return properties.containsKey(name);
    }

    public boolean getBooleanProperty(String name) throws JMSException
    {
        // Each typed getter passes the stored object, or null for a missing name, to the matching
        // H conversion, and what comes back or is thrown is decided there.
        return H.toBoolean(properties.get(name));
    }

    public byte getByteProperty(String name) throws JMSException
    {
        return H.toByte(properties.get(name));
    }

    public short getShortProperty(String name) throws JMSException
    {
        return H.toShort(properties.get(name));
    }

    public int getIntProperty(String name) throws JMSException
    {
        return H.toInt(properties.get(name));
    }

    public long getLongProperty(String name) throws JMSException
    {
        return H.toLong(properties.get(name));
    }

    public float getFloatProperty(String name) throws JMSException
    {
        return H.toFloat(properties.get(name));
    }

    public double getDoubleProperty(String name) throws JMSException
    {
        return H.toDouble(properties.get(name));
    }

    public String getStringProperty(String name) throws JMSException
    {
        return H.toString(properties.get(name));
    }

    public Object getObjectProperty(String name)
    {
        return properties.get(name);
    }

    public Enumeration getPropertyNames()
    {
        return Collections.enumeration(properties.keySet());
    }

    private void setProperty(String name, Object value) throws JMSException
    {
        // The read-only check comes first, so a read-only message reports
        // MessageNotWriteableException even for an empty name.
        if (propsReadOnly)
        {
            throw new MessageNotWriteableException("setting property " + name);
        }
        if (name == null || name.length() == 0)
        {
            // This is a runtime exception, not a JMSException, so it passes through callers that
            // catch only JMSException.
            throw new IllegalArgumentException("illegal name of property");
        }
        properties.put(name, value);
    }

    public void setBooleanProperty(String name, boolean value) throws JMSException
    {
        // Each typed setter boxes its value and goes through setProperty, so the read-only and
        // name rules apply to all of them alike.
        setProperty(name, new Boolean(value));
    }

    public void setByteProperty(String name, byte value) throws JMSException
    {
        setProperty(name, new Byte(value));
    }

    public void setShortProperty(String name, short value) throws JMSException
    {
        setProperty(name, new Short(value));
    }

    public void setIntProperty(String name, int value) throws JMSException
    {
        setProperty(name, new Integer(value));
    }

    public void setLongProperty(String name, long value) throws JMSException
    {
        setProperty(name, new Long(value));
    }

    public void setFloatProperty(String name, float value) throws JMSException
    {
        setProperty(name, new Float(value));
    }

    public void setDoubleProperty(String name, double value) throws JMSException
    {
        setProperty(name, new Double(value));
    }

    public void setStringProperty(String name, String value) throws JMSException
    {
        setProperty(name, value);
    }

    /**
     * Properties hold only the primitive wrappers and strings.
     */
    public void setObjectProperty(String name, Object value) throws JMSException
    {
        // Null passes this check and is stored under the name, so afterwards propertyExists
        // returns true while getObjectProperty returns null.
        if (value != null && !(value instanceof Boolean || value instanceof Byte
                || value instanceof Short || value instanceof Integer || value instanceof Long
                || value instanceof Float || value instanceof Double || value instanceof String))
        {
            throw new MessageFormatException("illegal property type " + value.getClass().getName());
        }
        setProperty(name, value);
    }

    //
    // Acknowledgement
    //

    /**
     * A message made by a client, or not yet handed out, has no target and acknowledges nothing.
     */
    public void acknowledge() throws JMSException
    {
        // The target receives this message and decides what acknowledging it means.
        if (ackTarget != null)
        {
            ackTarget.acknowledge(this);
        }
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        // This keeps only the simple class name, so a jb prints as "jb[id=...".
        buf.append(getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1));
        buf.append("[id=");
        buf.append(messageID);
        buf.append("; dest=");
        buf.append(destination);
        // Only a received message shows its ack ID, for example "kb[id=...; dest=...; ack=7]".
        if (wire != null)
        {
            buf.append("; ack=");
            buf.append(wire.getAckID());
        }
        buf.append(']');
        return buf.toString();
    }
}
