/*
 * Bytes message body held as a byte stream with two modes. While writable, values go through a
 * DataOutputStream into an in-memory buffer; reset snapshots that buffer into streamData, drops
 * the writers and opens a DataInputStream over the snapshot, making the body read-only. Write
 * methods detect read-only mode by the writer being null, read methods detect write mode by the
 * reader being null, and both turn stream errors into the matching JMS exceptions. encodeBody and
 * decodeBody move the body to and from a wire stream as a four-byte length followed by the raw
 * bytes, and clearBody returns the message to write mode with an empty buffer.
 */
package com.obnefen.eas.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;

public final  class BytesMessageImpl extends e implements BytesMessage
{
    /**
     * Write-mode state: byteStream and dataOut are non-null and streamData is null until reset.
     */
    transient ByteArrayOutputStream byteStream;
    transient DataOutput dataOut;
    /**
     * Read-mode state: dataIn reads from streamData; reset creates a new one on each call, so
     * calling reset again rewinds to the first byte.
     */
    transient DataInputStream dataIn;
    /**
     * Snapshot of the written bytes, and the only body field not marked transient, so under Java
     * serialization the body travels as this array while the streams are left out.
     */
    byte[] streamData;

    public BytesMessageImpl() throws JMSException
    {
        init();
    }

    /**
     * Puts the body into empty write mode; clearBody relies on this also discarding any earlier
     * snapshot and reader.
     */
    private void init()
    {
        byteStream=new ByteArrayOutputStream();
        dataOut = new DataOutputStream(byteStream);
        dataIn=null;
        streamData=null;
    }

    public int getMessageKind()
    {
        return 2;
    }

    public void reset()
    {
        // Only the first reset after writing takes the snapshot and releases the writers; later
        // calls, and a reset after decodeBody, reuse streamData as it is.
        setBodyReadOnly(true);
        if(streamData==null)
        {
            streamData = byteStream.toByteArray();
            byteStream = null;
            dataOut = null;
        }
        dataIn = new DataInputStream(new ByteArrayInputStream(streamData));
    }

    public void clearBody() throws JMSException
    {
        init();
        setBodyReadOnly(false);
    }

    /**
     * This constructor does not call init, so dataOut, dataIn and streamData stay null until
     * decodeBody or clearBody sets them up.
     */
    public BytesMessageImpl(d OMessage) throws JMSException
    {
        super(OMessage);
    }

    public void encodeBody(DataOutputStream target) throws IOException
    {
        // Encoding calls reset, so as a side effect the message becomes read-only and its read
        // position returns to the start. A 3-byte body goes out as the int 3 followed by those 3
        // bytes, 7 bytes in all.
        reset();
        target.writeInt(streamData.length);
        target.write(streamData,0,streamData.length);
    }
    public void  decodeBody(DataInputStream source) throws IOException
    {
        // The length prefix written by encodeBody is read first; a negative value cannot be a
        // valid length and is refused before any buffer is allocated.
        int len = source.readInt();
        if(len<0)
            throw new IOException("illegal body length "+len);
        streamData = readBody(source,len);
        // reset makes the decoded body readable from its first byte and read-only.
        reset();
    }

    private static byte[] readBody(DataInputStream source, int len) throws IOException
    {
        // The buffer is capped at 8192 bytes so a large declared length does not allocate that
        // much before the data arrives; the output grows only by what was actually read. For len
        // 20000 the loop asks for 8192, 8192 and 3616 bytes, in more steps if read returns fewer.
        // With len 0 the loop never runs and an empty array is returned.
        byte[] buf = new byte[Math.min(len,8192)];
        ByteArrayOutputStream body = new ByteArrayOutputStream(buf.length);
        int remaining = len;
        while(remaining>0)
        {
            int n = source.read(buf,0,Math.min(remaining,buf.length));
            // The stream ended before len bytes arrived, so the body is incomplete.
            if(n<0)
                throw new EOFException();
            body.write(buf,0,n);
            remaining-=n;
        }
        return body.toByteArray();
    }

    public BytesMessageImpl(BytesMessage from) throws JMSException
    {
        // After init this message is writable; from.reset puts the source into read mode at its
        // start, which leaves the source read-only and read to its end once copying is done.
        super(from);
        init();
        from.reset();
        byte[] buf=new byte[1024];
        int n;
        // readBytes returns the count read, or -1 at the end, so the loop copies up to 1024 bytes
        // at a time until the source is drained; the final reset snapshots the copy and makes it
        // read-only.
        while((n=from.readBytes(buf))>0)
            writeBytes(buf,0,n);
        reset();
    }

    public void writeBoolean(boolean value) throws JMSException
    {
        try
        {
            dataOut.writeBoolean(value);
        }
        catch(NullPointerException e)
        {
            // dataOut is null only after reset, so a NullPointerException in read-only mode is
            // reported as MessageNotWriteableException, and any other one is rethrown. The write
            // methods that use this pattern all behave the same way.
            if(isBodyReadOnly())
                throw new MessageNotWriteableException("");
            throw e;
        }
        catch(IOException e)
        {
            // An IOException from the in-memory stream is wrapped in a JMSException that keeps the
            // original as its linked exception.
            JMSException e2 = new JMSException("cannot serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public void writeByte(byte value) throws JMSException
    {
        try
        {
            dataOut.writeByte(value);
        }
        catch(NullPointerException e)
        {
            if(isBodyReadOnly())
                throw new MessageNotWriteableException("");
            throw e;
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public void writeBytes(byte[] value) throws JMSException
    {
        try
        {
            dataOut.write(value);
        }
        catch(NullPointerException e)
        {
            if(isBodyReadOnly())
                throw new MessageNotWriteableException("");
            throw e;
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public void writeBytes(byte[] value, int offset, int length) throws JMSException
    {
        try
        {
            // Writes length bytes of value starting at offset; out-of-range offset or length
            // surface as the stream's IndexOutOfBoundsException, not as a JMS exception.
            dataOut.write(value,offset,length);
        }
        catch(NullPointerException e)
        {
            if(isBodyReadOnly())
                throw new MessageNotWriteableException("");
            throw e;
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public void writeChar(char value) throws JMSException
    {
        try
        {
            // DataOutput writes the char as two bytes, high byte first, which readChar reverses.
            dataOut.writeChar(value);
        }
        catch(NullPointerException e)
        {
            if(isBodyReadOnly())
                throw new MessageNotWriteableException("");
            throw e;
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public void writeDouble(double value) throws JMSException
    {
        try
        {
            // The double is written as its eight-byte IEEE 754 bit pattern, so readDouble gives
            // back the same value, NaN included.
            dataOut.writeDouble(value);
        }
        catch(NullPointerException e)
        {
            if(isBodyReadOnly())
                throw new MessageNotWriteableException("");
            throw e;
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public void writeFloat(float value) throws JMSException
    {
        try
        {
            dataOut.writeFloat(value);
        }
        catch(NullPointerException e)
        {
            if(isBodyReadOnly())
                throw new MessageNotWriteableException("");
            throw e;
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public void writeInt(int value) throws JMSException
    {
        try
        {
            dataOut.writeInt(value);
        }
        catch(NullPointerException e)
        {
            if(isBodyReadOnly())
                throw new MessageNotWriteableException("");
            throw e;
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public void writeLong(long value) throws JMSException
    {
        try
        {
            dataOut.writeLong(value);
        }
        catch(NullPointerException e)
        {
            if(isBodyReadOnly())
                throw new MessageNotWriteableException("");
            throw e;
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public void writeObject(Object value) throws JMSException
    {
        // Dispatches on the wrapper type to the matching typed writer, so a Short goes to
        // writeShort and a String to writeUTF.
        if(value instanceof Boolean)
            writeBoolean(((Boolean)value).booleanValue());
        else if(value instanceof Byte)
            writeByte(((Byte)value).byteValue());
        else if(value instanceof Short)
            writeShort(((Short)value).shortValue());
        else if(value instanceof Integer)
            writeInt(((Integer)value).intValue());
        else if(value instanceof Long)
            writeLong(((Long)value).longValue());
        else if(value instanceof Float)
            writeFloat(((Float)value).floatValue());
        else if(value instanceof Double)
            writeDouble(((Double)value).doubleValue());
        else if(value instanceof String)
            writeUTF(((String)value));
        else
        {
            try
            {
                // Anything else must be a byte[]; any other type, Character included, fails the
                // cast and is reported as MessageFormatException naming its class.
                writeBytes((byte[])value);
            }
            catch(ClassCastException e)
            {
                throw new MessageFormatException("illegal value "+value.getClass());
            }
        }
    }

    public void writeShort(short value) throws JMSException
    {
        // This writer and writeUTF test read-only mode up front instead of waiting for a null
        // dataOut, and raise the same MessageNotWriteableException.
        if(isBodyReadOnly())
            throw new MessageNotWriteableException("");
        try
        {
            dataOut.writeShort(value);
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public void writeUTF(String value) throws JMSException
    {
        if(isBodyReadOnly())
            throw new MessageNotWriteableException("");
        try
        {
            // writeUTF stores a two-byte length and then modified UTF-8; a string whose encoding
            // exceeds 65535 bytes raises UTFDataFormatException, which is wrapped as a
            // JMSException below.
            dataOut.writeUTF(value);
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public boolean readBoolean() throws JMSException
    {
        try
        {
            return dataIn.readBoolean();
        }
        catch(NullPointerException e)
        {
            // dataIn is null only before reset, so a NullPointerException while the body is still
            // writable becomes MessageNotReadableException; the other read methods handle it the
            // same way.
            if(!isBodyReadOnly())
                throw new MessageNotReadableException("");
            throw e;
        }
        catch(EOFException e)
        {
            // Reading past the end of the snapshot, for example readInt with only 2 bytes left,
            // becomes MessageEOFException.
            throw new MessageEOFException(e.getMessage());
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot de-serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public byte readByte() throws JMSException
    {
        try
        {
            return dataIn.readByte();
        }
        catch(NullPointerException e)
        {
            if(!isBodyReadOnly())
                throw new MessageNotReadableException("");
            throw e;
        }
        catch(EOFException e)
        {
            throw new MessageEOFException(e.getMessage());
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot de-serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }
    public int readBytes(byte[] value) throws JMSException
    {
        try
        {
            // Fills at most value.length bytes and returns how many were read, which can be fewer,
            // or -1 once the body is exhausted.
            return dataIn.read(value);
        }
        catch(NullPointerException e)
        {
            if(!isBodyReadOnly())
                throw new MessageNotReadableException("");
            throw e;
        }
        catch(EOFException e)
        {
            throw new MessageEOFException(e.getMessage());
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot de-serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public int readBytes(byte[] value,int length) throws JMSException
    {
        try
        {
            // Reads up to length bytes into value starting at index 0; a length larger than the
            // array raises IndexOutOfBoundsException from the stream.
            return dataIn.read(value,0,length);
        }
        catch(NullPointerException e)
        {
            if(!isBodyReadOnly())
                throw new MessageNotReadableException("");
            throw e;
        }
        catch(EOFException e)
        {
            throw new MessageEOFException(e.getMessage());
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot de-serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public char readChar() throws JMSException
    {
        try
        {
            return dataIn.readChar();
        }
        catch(NullPointerException e)
        {
            if(!isBodyReadOnly())
                throw new MessageNotReadableException("");
            throw e;
        }
        catch(EOFException e)
        {
            throw new MessageEOFException(e.getMessage());
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot de-serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public double readDouble() throws JMSException
    {
        try
        {
            return dataIn.readDouble();
        }
        catch(NullPointerException e)
        {
            if(!isBodyReadOnly())
                throw new MessageNotReadableException("");
            throw e;
        }
        catch(EOFException e)
        {
            throw new MessageEOFException(e.getMessage());
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot de-serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public float readFloat() throws JMSException
    {
        try
        {
            return dataIn.readFloat();
        }
        catch(NullPointerException e)
        {
            if(!isBodyReadOnly())
                throw new MessageNotReadableException("");
            throw e;
        }
        catch(EOFException e)
        {
            throw new MessageEOFException(e.getMessage());
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot de-serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public int readInt() throws JMSException
    {
        try
        {
            return dataIn.readInt();
        }
        catch(NullPointerException e)
        {
            if(!isBodyReadOnly())
                throw new MessageNotReadableException("");
            throw e;
        }
        catch(EOFException e)
        {
            throw new MessageEOFException(e.getMessage());
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot de-serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public long readLong() throws JMSException
    {
        try
        {
            return dataIn.readLong();
        }
        catch(NullPointerException e)
        {
            if(!isBodyReadOnly())
                throw new MessageNotReadableException("");
            throw e;
        }
        catch(EOFException e)
        {
            throw new MessageEOFException(e.getMessage());
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot de-serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public short readShort() throws JMSException
    {
        try
        {
            return dataIn.readShort();
        }
        catch(NullPointerException e)
        {
            if(!isBodyReadOnly())
                throw new MessageNotReadableException("");
            throw e;
        }
        catch(EOFException e)
        {
            throw new MessageEOFException(e.getMessage());
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot de-serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public int readUnsignedShort() throws JMSException
    {
        try
        {
            // Returns the next two bytes as 0..65535, so bytes 0xFF 0xFF give 65535 where
            // readShort gives -1.
            return dataIn.readUnsignedShort();
        }
        catch(NullPointerException e)
        {
            if(!isBodyReadOnly())
                throw new MessageNotReadableException("");
            throw e;
        }
        catch(EOFException e)
        {
            throw new MessageEOFException(e.getMessage());
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot de-serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public int readUnsignedByte() throws JMSException
    {
        try
        {
            // Returns one byte as 0..255 rather than the signed -128..127 of readByte.
            return dataIn.readUnsignedByte();
        }
        catch(NullPointerException e)
        {
            if(!isBodyReadOnly())
                throw new MessageNotReadableException("");
            throw e;
        }
        catch(EOFException e)
        {
            throw new MessageEOFException(e.getMessage());
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot de-serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }

    public String readUTF() throws JMSException
    {
        try
        {
            return dataIn.readUTF();
        }
        catch(NullPointerException e)
        {
            if(!isBodyReadOnly())
                throw new MessageNotReadableException("");
            throw e;
        }
        catch(EOFException e)
        {
            throw new MessageEOFException(e.getMessage());
        }
        catch(IOException e)
        {
            JMSException e2 = new JMSException("cannot de-serialize (io problem)");
            e2.setLinkedException(e);
            throw e2;
        }
    }


    public long getBodyLength() throws JMSException
    {
        // The length is only available in read-only mode; it is the snapshot size, or 0 if no
        // snapshot exists.
        if(!isBodyReadOnly())
            throw new MessageNotReadableException("");
        if(streamData==null)
            return 0;
        return streamData.length;
    }
}
