/*
 * Carries one Serializable object as its body, held as serialized bytes. setObject serializes at
 * once, and getObject deserializes a new object on each call, looking classes up first through the
 * thread's context class loader. encodeBody and decodeBody pass the bytes behind a length prefix,
 * with -1 meaning no object. Kind 4 is the value d.toMessage maps back to this class.
 */
package com.obnefen.eas.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;
import javax.jms.ObjectMessage;

/**
 * The object is serialized when it is set, so later changes to it do not alter the message, and
 * read back through the caller's context class loader.
 */
public final class jb extends e implements ObjectMessage
{
    /**
     * Null means there is no object; only setObject, decodeBody and clearBody set it.
     */
    byte[] objectData;

    public jb()
    {
        super();
    }

    public jb(d wire) throws JMSException
    {
        super(wire);
    }

    public jb(ObjectMessage m) throws JMSException
    {
        super(m);
        // setObject must run before the body is made read-only, since it refuses a read-only body;
        // the copy then ends up read-only, like a received message.
        setObject(m.getObject());
        setBodyReadOnly(true);
    }

    public int getMessageKind()
    {
        return 4;
    }

    public void encodeBody(DataOutputStream out) throws IOException
    {
        if (objectData == null)
        {
            // -1 marks a null body, so a null object and a zero-length array stay distinct;
            // decodeBody turns any negative length back into null.
            out.writeInt(-1);
        }
        else
        {
            out.writeInt(objectData.length);
            out.write(objectData);
        }
    }

    public void decodeBody(DataInputStream in) throws IOException
    {
        int len = in.readInt();
        if (len < 0)
        {
            objectData = null;
        }
        else
        {
            objectData = new byte[len];
            // readFully throws EOFException when fewer than len bytes remain, and the d-based
            // constructor wraps that.
            in.readFully(objectData);
        }
    }

    public void clearBody()
    {
        objectData = null;
        // Clearing lifts the read-only flag so a received message can take a new object.
        setBodyReadOnly(false);
    }

    public void setObject(Serializable obj) throws JMSException
    {
        if (isBodyReadOnly())
        {
            throw new MessageNotWriteableException("setting object body");
        }
        if (obj == null)
        {
            // A null object clears the body, which is then encoded with length -1.
            objectData = null;
            return;
        }
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            // Closing flushes the object stream's buffered data before the bytes are taken.
            out.close();
            objectData = bytes.toByteArray();
        }
        catch (IOException ex)
        {
            MessageFormatException je = new MessageFormatException("cannot serialize object");
            je.setLinkedException(ex);
            throw je;
        }
    }

    public Serializable getObject() throws JMSException
    {
        if (objectData == null)
        {
            return null;
        }
        try
        {
            // Each call reads from a new stream, so every call returns a separate object and
            // changes to it never reach the message.
            ObjectInputStream in = new ContextObjectInputStream(new ByteArrayInputStream(objectData));
            return (Serializable) in.readObject();
        }
        catch (Exception ex)
        {
            // A class that cannot be found, an IOException and a failed cast to Serializable all
            // end up here.
            MessageFormatException je = new MessageFormatException("cannot deserialize object");
            je.setLinkedException(ex);
            throw je;
        }
    }

    /**
     * Resolves classes through the thread's context class loader, where the application's
     * classes are found, and falls back to the default resolution.
     */
    static class ContextObjectInputStream extends ObjectInputStream
    {
        ContextObjectInputStream(InputStream in) throws IOException
        {
            super(in);
        }

        protected Class resolveClass(ObjectStreamClass desc) throws IOException,
                ClassNotFoundException
        {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl != null)
            {
                try
                {
                    // With false, the class is loaded but its static initializers are not run at
                    // this point.
                    return Class.forName(desc.getName(), false, cl);
                }
                catch (ClassNotFoundException ex)
                {
                    // fall back below
                }
            }
            // Reached when the thread has no context class loader or that loader cannot find the
            // class.
            return super.resolveClass(desc);
        }
    }
}
