/*
 * Implements a stream message body as a sequence of Java-serialized values. In write mode, values
 * go through write into an ObjectOutputStream over an in-memory buffer. reset snapshots that
 * buffer into streamData, makes the body read-only and opens an ObjectInputStream over the
 * snapshot. Reads go through read, and the typed reads pass the value to H; when conversion fails
 * they put it back in readAhead so the next read sees it again. readBytes hands out one byte[]
 * value in chunks and blocks other reads until it is drained.
 */
package com.obnefen.eas.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;
import javax.jms.StreamMessage;

/** "Stream" message body - serialized.
 */
public final class StreamMessageImpl extends e implements StreamMessage {
	/**
	 * Write-side buffer and serializer. Both are dropped by the first reset, after which writing
	 * can only resume through clearBody.
	 */
	transient ByteArrayOutputStream arr;
	transient ObjectOutput out;
	/**
	 * Read-side deserializer, which stays null until reset opens it over streamData.
	 */
	transient ObjectInputStream in;
	/**
	 * Serialized snapshot of everything written. Once it is set, later resets rewind over it
	 * instead of taking a new snapshot.
	 */
	byte[] streamData;
	public StreamMessageImpl() throws JMSException
	{
		init();
	}
	private void init() throws JMSException
	{
		try {
			arr=new ByteArrayOutputStream();
			// ObjectOutputStream writes its stream header into arr when it is constructed, which
			// is why this can throw IOException and why the reading side can later open an
			// ObjectInputStream over the bytes.
			out=new ObjectOutputStream(arr);
			in=null;
			streamData=null;
		} catch (IOException e) {
			JMSException jex=new JMSException( e.getMessage() );
			jex.setLinkedException(e);
			throw jex;
		}		
	}
	public int getMessageKind()
	{
		return 3;
	}
	public void reset() throws JMSException {
		setBodyReadOnly(true);
		// Only the first reset takes the snapshot. Later calls rebuild the input from the start of
		// the same bytes, so reset also works as a rewind.
		if( streamData==null )
		{
			streamData=arr.toByteArray();
			arr=null;
			out=null;
		}
		try {
			// Opening the stream reads the serialization header, so a truncated streamData fails
			// here, with the IOException linked.
			in=new ObjectInputStream( new ByteArrayInputStream(streamData) );
		} catch (IOException e) {
			JMSException jms=new JMSException("io problem");
			jms.setLinkedException(e);
			throw jms;
		}		
	}
	public void clearBody() throws JMSException
	{
		// Returns to write mode with a fresh buffer and discards both streamData and the reader.
		init();
		setBodyReadOnly(false);
	}
	public StreamMessageImpl(d rhs) throws JMSException
	{
		super( rhs );
	}
	public void encodeBody(DataOutputStream dout) throws IOException, JMSException
	{
		// As a side effect of encoding, reset leaves the body read-only and rewinds any reading in
		// progress.
		reset();
		// Layout is an int length followed by that many serialized bytes, which decodeBody reads
		// back.
		dout.writeInt(streamData.length);
		dout.write(streamData, 0, streamData.length);
	}
	public void decodeBody(DataInputStream din) throws IOException, JMSException
	{
		int n=din.readInt();
		streamData=new byte[n];
		din.read(streamData, 0, n);
		// Makes the decoded body readable straight away.
		reset();
	}
	public StreamMessageImpl(StreamMessage msg) throws JMSException {
		super( msg );
		// Rewinds the source, then copies its values one by one. The loop never ends on its own;
		// it stops when the source's readObject throws MessageEOFException at the end of its data.
		msg.reset();
		 try {
			init();
			for( ; ; )
				writeObject( msg.readObject() );
		} catch (MessageEOFException e) {
			setBodyReadOnly(true);
			reset();
		} finally
		{
			// Runs on every exit path, including exceptions other than MessageEOFException.
			setBodyReadOnly(true);
		}
	}
	private void write ( Object obj ) throws JMSException
	{
		// Writes are refused once reset has made the body read-only.
		if( isBodyReadOnly() )
			throw new MessageNotWriteableException("");
		try {			
			out.writeObject(obj);
		} catch (IOException e) {
			JMSException ex=new JMSException("cannot serialize (io problem)");
			ex.setLinkedException(e);
			throw ex;
		}		
	}
	public void writeBoolean(boolean value) throws JMSException {
		write( new Boolean(value) );
	}

	public void writeByte(byte value) throws JMSException {
		write(new Byte(value));
	}

	public void writeBytes(byte[] value) throws JMSException {
		write(value);
	}

	public void writeBytes(byte[] value, int offset, int length) throws JMSException {
		// Copies just the requested slice, so the stored value does not alias the caller's array.
		byte[] tmp=new byte[length];
		System.arraycopy(value, offset, tmp, 0, length);
		write(tmp);
	}

	public void writeChar(char value) throws JMSException {
		write(new Character(value));
	}

	public void writeDouble(double value) throws JMSException {
		write(new Double(value));
	}

	public void writeFloat(float value) throws JMSException {
		write(new Float(value));
	}

	public void writeInt(int value) throws JMSException {
		write(new Integer(value));
	}

	public void writeLong(long value) throws JMSException {
		write(new Long(value));
	}

	/**
	 * These are the exact classes writeObject accepts. A value of any other class is rejected
	 * before it reaches the serializer.
	 */
	static final Set primitive=new HashSet();
	static{
		primitive.add( Boolean.class );
		primitive.add( Byte.class );
		primitive.add( Character.class );
		primitive.add( Short.class );
		primitive.add( Integer.class );
		primitive.add( Long.class );
		primitive.add( Float.class );
		primitive.add( Double.class );
		primitive.add( String.class );
		primitive.add( (new byte[0]).getClass() );
	}
	public void writeObject(Object Object) throws JMSException {
		if( Object==null || primitive.contains(Object.getClass()) )
			write(Object);
		else
			throw new MessageFormatException("illegal value: "+Object.getClass());
	}

	public void writeShort(short value) throws JMSException {
		write(new Short(value));
	}

	public void writeString(String value) throws JMSException {
		write(value);
	}
	private void dump( String where, Object obj )
	{
	}
	private Object readAhead=null; // value put back after a failed conversion
	private void pushback( Object val ) throws JMSException
	{
		// Only one value can be held back at a time. A second pushback before a read has consumed
		// the first one is rejected.
		if( readAhead!=null )
			throw new JMSException("internal error");
		// A null value is not held back, so a failed conversion of null is not replayed.
		if( val!=null )
			readAhead=val;
	}
	/**
	 * Preconditions are read mode after reset and no readBytes left half-read. A pushed-back value
	 * is returned before anything new is taken from the stream.
	 */
	private Object read() throws JMSException {
		if( !isBodyReadOnly() )
			throw new MessageNotReadableException("");
		if( isReadingBytes() )
			throw new MessageFormatException("unfinished readBytes");
		if( readAhead!=null )
		{
			Object ret=readAhead;
			readAhead=null;
			return ret;
		}
		try {
			return in.readObject();
		} catch (EOFException e) {
			MessageEOFException e2=new MessageEOFException("during read");
			e2.setLinkedException(e);
			throw e2;
		} catch (IOException e) {
			JMSException jms=new JMSException("io exception");
			jms.setLinkedException(e);
			throw jms;			
		} catch (ClassNotFoundException e) {
			JMSException e2=new JMSException("serialization problem");
			e2.setLinkedException(e);
			throw e2;
		}
	}
	public boolean readBoolean() throws JMSException {
		// v stays null if read itself throws, so pushback then stores nothing.
		Object v=null;
		try {
			// Only these three failures put the value back. Any other JMSException from read or H
			// propagates without a pushback. Every typed read below follows the same pattern.
			return H.toBoolean(v=read());
		} catch (NumberFormatException ex)
		{
			pushback(v);
			throw ex;
		} catch (NullPointerException ex)
		{
			pushback(v);
			throw ex;
		} catch( MessageFormatException ex )
		{
			pushback(v);
			throw ex;
		}
	}

	public byte readByte() throws JMSException {
		Object v=null;
		try {
			return H.toByte(v=read());
		} catch (NumberFormatException ex)
		{
			pushback(v);
			throw ex;
		} catch (NullPointerException ex)
		{
			pushback(v);
			throw ex;
		} catch( MessageFormatException ex )
		{
			pushback(v);
			throw ex;
		}
	}
	/**
	 * Holds the byte[] value that readBytes is handing out and the position of the next byte to
	 * copy. A non-null bytesData marks a readBytes in progress.
	 */
	transient byte[] bytesData;
	transient int index;
	private boolean isReadingBytes()
	{
		if( bytesData!=null )
			return true;
		return false;		
	}
	public int readBytes(byte[] value) throws JMSException {
		// A new value is taken from the stream only when no byte[] value is in progress.
		if( !isReadingBytes() ){
			Object v=null;
			try {
				bytesData=H.toByteArray(v=read());
			} catch (NumberFormatException ex)
			{
				pushback(v);
				throw ex;
			} catch (NullPointerException ex)
			{
				pushback(v);
				throw ex;
			} catch( MessageFormatException ex )
			{
				pushback(v);
				throw ex;
			}
			index=0;
		}
		// Returns -1 when the converted value is null.
		if( bytesData==null )
			return -1;
		// With a 10-byte value and a 4-byte buffer, the calls return 4, 4, then 2, and the short
		// last chunk ends the value. With an 8-byte value they return 4, 4, then 0 on the call
		// that finds nothing left.
		int numleft=bytesData.length-index;
		if( numleft==0 )
		{
			bytesData=null;
			return 0;
		}
		if( value.length<=numleft )
		{
			System.arraycopy(bytesData, index, value, 0, value.length);
			index+=value.length;
			return value.length;
		}else
		{
			System.arraycopy(bytesData, index, value, 0, numleft);
			// Clearing bytesData ends this value, so the next read moves on to the next stream
			// entry.
			bytesData=null;
			return numleft;
		}
		
	}
	public char readChar() throws JMSException {
		Object v=null;
		try {
			return H.toChar(v=read());
		} catch (NumberFormatException ex)
		{
			pushback(v);
			throw ex;
		} catch (NullPointerException ex)
		{
			pushback(v);
			throw ex;
		} catch( MessageFormatException ex )
		{
			pushback(v);
			throw ex;
		}
	}

	public double readDouble() throws JMSException {
		Object v=null;
		try {
			return H.toDouble(v=read());
		} catch (NumberFormatException ex)
		{
			pushback(v);
			throw ex;
		} catch (NullPointerException ex)
		{
			pushback(v);
			throw ex;
		} catch( MessageFormatException ex )
		{
			pushback(v);
			throw ex;
		}
	}

	public float readFloat() throws JMSException {
		Object v=null;
		try {
			return H.toFloat(v=read());
		} catch (NumberFormatException ex)
		{
			pushback(v);
			throw ex;
		} catch (NullPointerException ex)
		{
			pushback(v);
			throw ex;
		} catch( MessageFormatException ex )
		{
			pushback(v);
			throw ex;
		}
	}

	public int readInt() throws JMSException {
		Object v=null;
		try {
			// Same put-back pattern, with H.toInt doing the conversion.
			return H.toInt(v=read());
		} catch (NumberFormatException ex)
		{
			pushback(v);
			throw ex;
		} catch (NullPointerException ex)
		{
			pushback(v);
			throw ex;
		} catch( MessageFormatException ex )
		{
			pushback(v);
			throw ex;
		}
	}

	public long readLong() throws JMSException {
		Object v=null;
		try {
			return H.toLong(v=read());
		} catch (NumberFormatException ex)
		{
			pushback(v);
			throw ex;
		} catch (NullPointerException ex)
		{
			pushback(v);
			throw ex;
		} catch( MessageFormatException ex )
		{
			pushback(v);
			throw ex;
		}
	}

	public Object readObject() throws JMSException {
		// Returns the value without conversion. A null that was written comes back as null.
		return read();
	}

	public short readShort() throws JMSException {
		Object v=null;
		try {
			return H.toShort(v=read());
		} catch (NumberFormatException ex)
		{
			pushback(v);
			throw ex;
		} catch (NullPointerException ex)
		{
			pushback(v);
			throw ex;
		} catch( MessageFormatException ex )
		{
			pushback(v);
			throw ex;
		}
	}

	public String readString() throws JMSException {
		Object v=null;
		try {
			// Same put-back pattern, with H.toString doing the conversion, so a failed string read
			// leaves the value for the next read.
			return H.toString(v=read());
		} catch (NumberFormatException ex)
		{
			pushback(v);
			throw ex;
		} catch (NullPointerException ex)
		{
			pushback(v);
			throw ex;
		} catch( MessageFormatException ex )
		{
			pushback(v);
			throw ex;
		}
	}
}
