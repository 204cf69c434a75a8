/*
 * Holds a name-to-value message body in a HashMap that the setters fill, the getters read back,
 * and encodeBody and decodeBody write to and rebuild from a data stream. Every setter funnels into
 * set, which refuses changes while the body is read-only and rejects null or empty names. Typed
 * getters pass the raw stored value to H for conversion. clearBody swaps in an empty map and makes
 * the body writable again.
 */
package com.obnefen.eas.jms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

public final class MapMessageImpl extends e implements MapMessage {
	/**
	 * Keys are non-empty Strings, enforced by set. Values are whatever the setters stored: boxed
	 * primitives, String, byte[] or null.
	 */
	HashMap map;
	public MapMessageImpl()
	{
		init();
	}
	public void init()
	{
		map=new HashMap();
	}
	public int getMessageKind()
	{
		return 5;
	}
	public MapMessageImpl(MapMessageImpl rhs) throws JMSException
	{
		super( rhs );
		// HashMap.clone copies the table but not the values, so a byte[] stored here is shared
		// with rhs.
		map=(HashMap)rhs.map.clone();
	}
	public MapMessageImpl(d rhs) throws JMSException
	{
		super( rhs );
	}
	public void encodeBody(DataOutputStream dout) throws IOException, JMSException
	{
		// Wire layout is the entry count as an int, then each key in modified UTF-8 followed by
		// its value written through H. Entries go out in HashMap iteration order, not sorted by
		// name.
		dout.writeInt(map.size());
		for( Iterator i=map.keySet().iterator() ; i.hasNext() ; )
		{
			String key=(String)i.next();
			Object val=map.get(key);
			dout.writeUTF(key);
			H.writeObject(dout, val);
		}
	}
	public void decodeBody(DataInputStream din) throws IOException, JMSException
	{
		int n=din.readInt();
		// Replaces any current contents, and n only sizes the table. A key repeated in the input
		// keeps its last value.
		map=new HashMap(n);
		for( int i=0 ; i<n ; i++ )
		{
			String key=din.readUTF();
			Object val=H.readObject( din );
			map.put(key, val);
		}
	}
	public void clearBody() throws JMSException
	{
		init();
		setBodyReadOnly(false);
	}
	/**
	 * Each copied entry goes through set, so names are checked, but values skip the type filter
	 * that setObject applies.
	 */
	public MapMessageImpl(MapMessage rhs) throws JMSException {
		super( rhs );
		init();
		Enumeration names=rhs.getMapNames();
		while( names.hasMoreElements() )
		{
			String name=(String)names.nextElement();
			set( name, rhs.getObject(name) );
		}
	}
	private void set(String name, Object value) throws MessageNotWriteableException {
		if( isBodyReadOnly() )
			throw new MessageNotWriteableException("setting "+name);
		// IllegalArgumentException is unchecked, so it is not one of the JMSException types the
		// public setters declare.
		if( name==null || name.length()==0 )
			throw new IllegalArgumentException("illegal name of property");
		map.put(name, value);
	}
	public double getDouble(String name) throws MessageFormatException {
		return H.toDouble(map.get(name));
	}

	public float getFloat(String name) throws MessageFormatException {
		return H.toFloat(map.get(name));
	}

	public boolean getBoolean(String name) throws MessageFormatException {
		return H.toBoolean( map.get(name) );
	}

	public byte getByte(String name) throws MessageFormatException {
		return H.toByte( map.get(name) );
	}

	public char getChar(String name) throws MessageFormatException {
		return H.toChar( map.get(name) );
	}

	public short getShort(String name) throws MessageFormatException {
		return H.toShort( map.get(name) );
	}

	public int getInt(String name) throws MessageFormatException {
		return H.toInt( map.get(name) );
	}

	public long getLong(String name) throws MessageFormatException {
		return H.toLong( map.get(name) );
	}

	public String getString(String name) throws JMSException {
		return H.toString( map.get(name) );
	}

	public byte[] getBytes(String name) throws JMSException {
		return H.toByteArray( map.get(name) );
	}

	public Object getObject(String name) {
		return map.get(name);
	}

	/**
	 * These are the exact classes setObject accepts. The lookup uses getClass, and none of these
	 * classes can be subclassed, so only instances of exactly these types pass.
	 */
	static final Set primitive=new HashSet();
	static
	{
		primitive.add( Boolean.class );
		primitive.add( Character.class );
		primitive.add( Byte.class );
		primitive.add( Short.class );
		primitive.add( Integer.class );
		primitive.add( Long.class );
		primitive.add( Float.class );
		primitive.add( Double.class );
		primitive.add( String.class );
		primitive.add( byte[].class );
	}
	public void setObject(String name, Object value) throws JMSException {
		// A null value is stored under the name, so itemExists still reports that name afterwards.
		if( value==null || primitive.contains(value.getClass()) )
			set(name,value);
		else
			throw new MessageFormatException("illegal object kind");
	}
	public void setBoolean(String name, boolean value) throws JMSException {
		set(name, new Boolean(value));
	}
	public void setByte(String name, byte value) throws JMSException {
		set( name, new Byte(value) );
	}
	public void setChar(String name, char value) throws JMSException {
		set( name, new Character(value) );
	}
	public void setShort(String name, short value) throws JMSException {
		set( name, new Short(value) );
	}
	public void setInt(String name, int value) throws JMSException {
		set( name, new Integer(value) );
	}
	public void setLong(String name, long value) throws JMSException {
		set(name, new Long(value));
	}
	public void setFloat(String name, float value) throws JMSException {
		set(name, new Float(value));
	}
	public void setDouble(String name, double value) throws JMSException {
		set(name, new Double(value));
	}
	public void setString(String name, String value) throws JMSException {
		set(name, value );
	}
	/**
	 * Stores the caller's array itself, so later writes to that array change the message body.
	 */
	public void setBytes(String name, byte[] value) throws JMSException {
		set(name, value);
	}
	public void setBytes(String name, byte[] value, int offset, int length) throws JMSException {
		// Copies only the slice. For example, offset 2 and length 3 store elements 2, 3 and 4.
		// System.arraycopy throws if the slice falls outside value.
		byte[] cpy=new byte[length];
		System.arraycopy(value, offset, cpy, 0, length);
		set(name, cpy);
	}
	public boolean itemExists(String name) {
		return map.containsKey(name);
	}
	public Enumeration getMapNames() {
		// Enumerates the live key set, so changing the map during enumeration makes the next step
		// fail with ConcurrentModificationException.
		return Collections.enumeration(map.keySet());
	}
}
