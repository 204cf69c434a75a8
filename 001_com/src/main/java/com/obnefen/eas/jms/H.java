/*
 * Converts property, map and stream values between the types JMS allows, and writes and reads them
 * as a tag byte followed by the value. Each toX method accepts the value's own boxed type and
 * narrower types that widen without loss. A String is parsed with the matching valueOf, and any
 * other type raises MessageFormatException. writeObject and readObject form a pair: a value
 * written by the first reads back through the second with the same type and contents, provided
 * both sides keep the same order of values.
 */
package com.obnefen.eas.jms;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;

/**
 * Value conversions of the JMS specification for properties, map and stream entries, and the
 * tagged binary form in which such values travel.
 */
final class H
{
    /**
     * Tag bytes of the wire form. Each fits in one byte, so writeByte and the signed readByte
     * agree on it, and changing a number breaks reading of values already written.
     */
    static final int T_NULL = 0;
    static final int T_BOOLEAN = 1;
    static final int T_BYTE = 2;
    static final int T_SHORT = 3;
    static final int T_CHAR = 4;
    static final int T_INT = 5;
    static final int T_LONG = 6;
    static final int T_FLOAT = 7;
    static final int T_DOUBLE = 8;
    static final int T_STRING = 9;
    static final int T_BYTES = 10;

    private H()
    {
    }

    /**
     * Every caller handles null before reaching this, so v is never null here.
     */
    private static MessageFormatException cannotConvert(Object v, String to)
    {
        return new MessageFormatException("cannot convert " + v.getClass().getName() + " to " + to);
    }

    /**
     * A missing value reads as false, as Boolean.valueOf(null) does.
     */
    static boolean toBoolean(Object v) throws MessageFormatException
    {
        if (v == null || v instanceof String)
            return Boolean.valueOf((String) v).booleanValue();
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        throw cannotConvert(v, "boolean");
    }

    /**
     * A missing value gives NumberFormatException, as Byte.valueOf(null) does.
     */
    static byte toByte(Object v) throws MessageFormatException
    {
        if (v == null || v instanceof String)
            return Byte.valueOf((String) v).byteValue();
        if (v instanceof Byte)
            return ((Byte) v).byteValue();
        throw cannotConvert(v, "byte");
    }

    /**
     * Widens Byte and Short only. An Integer or Long is refused even when its value fits, so
     * Integer 7 raises MessageFormatException while Byte 7 gives 7.
     */
    static short toShort(Object v) throws MessageFormatException
    {
        if (v == null || v instanceof String)
            return Short.valueOf((String) v).shortValue();
        if (v instanceof Byte || v instanceof Short)
            return ((Number) v).shortValue();
        throw cannotConvert(v, "short");
    }

    /**
     * Only a Character converts; a missing value gives NullPointerException.
     */
    static char toChar(Object v) throws MessageFormatException
    {
        if (v == null)
            throw new NullPointerException("no char value");
        if (v instanceof Character)
            return ((Character) v).charValue();
        throw cannotConvert(v, "char");
    }

    /**
     * Example: Short 300 gives 300 and the string "300" parses to 300, while a Long or a Float
     * raises MessageFormatException.
     */
    static int toInt(Object v) throws MessageFormatException
    {
        if (v == null || v instanceof String)
            return Integer.valueOf((String) v).intValue();
        if (v instanceof Byte || v instanceof Short || v instanceof Integer)
            return ((Number) v).intValue();
        throw cannotConvert(v, "int");
    }

    /**
     * Every integral boxed type widens to long, and strings go through Long.valueOf.
     */
    static long toLong(Object v) throws MessageFormatException
    {
        if (v == null || v instanceof String)
            return Long.valueOf((String) v).longValue();
        if (v instanceof Byte || v instanceof Short || v instanceof Integer || v instanceof Long)
            return ((Number) v).longValue();
        throw cannotConvert(v, "long");
    }

    /**
     * Only Float and strings convert; a Double is refused.
     */
    static float toFloat(Object v) throws MessageFormatException
    {
        if (v == null || v instanceof String)
            return Float.valueOf((String) v).floatValue();
        if (v instanceof Float)
            return ((Float) v).floatValue();
        throw cannotConvert(v, "float");
    }

    /**
     * Float widens to double, so Float 1.5 gives 1.5, and integral types are refused.
     */
    static double toDouble(Object v) throws MessageFormatException
    {
        if (v == null || v instanceof String)
            return Double.valueOf((String) v).doubleValue();
        if (v instanceof Float || v instanceof Double)
            return ((Number) v).doubleValue();
        throw cannotConvert(v, "double");
    }

    /**
     * Every value but a byte array has a string form; a missing value stays null.
     */
    static String toString(Object v) throws MessageFormatException
    {
        if (v == null)
            return null;
        if (v instanceof byte[])
            throw cannotConvert(v, "String");
        // Numbers, booleans and chars use their own toString, so Integer 42 gives "42".
        return v.toString();
    }

    static byte[] toByteArray(Object v) throws MessageFormatException
    {
        if (v == null)
            return null;
        // The array itself is returned, not a copy, so changes the caller makes show through in
        // the stored value.
        if (v instanceof byte[])
            return (byte[]) v;
        throw cannotConvert(v, "byte[]");
    }

    /**
     * Writes a tag byte and then the value; only the types a JMS message may carry are accepted.
     */
    static void writeObject(DataOutput out, Object v) throws IOException, JMSException
    {
        if (v == null)
        {
            out.writeByte(T_NULL);
        }
        else if (v instanceof Boolean)
        {
            out.writeByte(T_BOOLEAN);
            out.writeBoolean(((Boolean) v).booleanValue());
        }
        else if (v instanceof Byte)
        {
            out.writeByte(T_BYTE);
            out.writeByte(((Byte) v).byteValue());
        }
        else if (v instanceof Short)
        {
            out.writeByte(T_SHORT);
            out.writeShort(((Short) v).shortValue());
        }
        else if (v instanceof Character)
        {
            out.writeByte(T_CHAR);
            out.writeChar(((Character) v).charValue());
        }
        else if (v instanceof Integer)
        {
            out.writeByte(T_INT);
            out.writeInt(((Integer) v).intValue());
        }
        else if (v instanceof Long)
        {
            out.writeByte(T_LONG);
            out.writeLong(((Long) v).longValue());
        }
        else if (v instanceof Float)
        {
            out.writeByte(T_FLOAT);
            out.writeFloat(((Float) v).floatValue());
        }
        else if (v instanceof Double)
        {
            out.writeByte(T_DOUBLE);
            out.writeDouble(((Double) v).doubleValue());
        }
        else if (v instanceof String)
        {
            out.writeByte(T_STRING);
            // writeUTF uses modified UTF-8 behind a two-byte length, so a string whose encoding
            // exceeds 65535 bytes raises UTFDataFormatException.
            out.writeUTF((String) v);
        }
        else if (v instanceof byte[])
        {
            byte[] b = (byte[]) v;
            // A byte array goes out as the tag, a four-byte length and then the raw bytes; an
            // empty array writes length 0 and no bytes.
            out.writeByte(T_BYTES);
            out.writeInt(b.length);
            out.write(b);
        }
        else
        {
            // Any other type, such as a Date or a List, is refused rather than serialized.
            throw new MessageFormatException("illegal value " + v.getClass().getName());
        }
    }

    static Object readObject(DataInput in) throws IOException, JMSException
    {
        // readByte is signed, which does no harm because every tag lies between 0 and 10. Any
        // other byte, including one read out of step with the writer, ends in the default branch.
        int tag = in.readByte();
        switch (tag)
        {
        case T_NULL:
            return null;
        case T_BOOLEAN:
            return new Boolean(in.readBoolean());
        case T_BYTE:
            return new Byte(in.readByte());
        case T_SHORT:
            return new Short(in.readShort());
        case T_CHAR:
            return new Character(in.readChar());
        case T_INT:
            return new Integer(in.readInt());
        case T_LONG:
            return new Long(in.readLong());
        case T_FLOAT:
            return new Float(in.readFloat());
        case T_DOUBLE:
            return new Double(in.readDouble());
        case T_STRING:
            return in.readUTF();
        case T_BYTES:
            // The length comes from the stream itself. readFully blocks until that many bytes
            // arrive, or raises EOFException if the stream ends first.
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            return b;
        default:
            // Raised as JMSException rather than IOException, so callers see a bad tag as a
            // provider error.
            throw new JMSException("corrupt value tag " + tag);
        }
    }
}
