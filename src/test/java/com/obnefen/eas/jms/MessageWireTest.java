/*
 * Checks that map, bytes, stream, object and text messages come back from travel with their bodies
 * intact. It also checks that a text message returned by travel keeps its text, properties and
 * correlation ID but refuses writes. testBodiesSurviveTheWire writes each body, passes the message
 * through travel and reads the values back with the standard JMS getters and readers.
 * testReceivedMessageIsReadOnlyWithItsProperties then checks the read-only rules and the JMS
 * property conversion errors.
 */
package com.obnefen.eas.jms;

import java.util.ArrayList;
import java.util.Arrays;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;

import junit.framework.TestCase;

/**
 * Messages travel to the provider and back in their wire form: bodies, properties and header
 * fields must survive, and a received message is read-only.
 */
public class MessageWireTest extends TestCase {

	/**
	 * Hands m to d.forMessage and returns what toMessage gives back; the casts in the tests
	 * require that result to implement the same JMS message interface as m.
	 */
	static e travel(e m) throws JMSException {
		return d.forMessage(m).toMessage();
	}

	public void testBodiesSurviveTheWire() throws JMSException {
		MapMessageImpl map = new MapMessageImpl();
		map.setInt("n", 3);
		map.setBytes("b", new byte[] { 1, 2 });
		MapMessage map2 = (MapMessage) travel(map);
		assertEquals(3, map2.getInt("n"));
		// The int 3 read through getString gives "3", an int-to-String conversion the JMS map
		// rules allow.
		assertEquals("3", map2.getString("n"));
		assertEquals(2, map2.getBytes("b").length);

		BytesMessageImpl bytes = new BytesMessageImpl();
		bytes.writeInt(42);
		bytes.writeUTF("x");
		BytesMessage bytes2 = (BytesMessage) travel(bytes);
		// Reads must follow the write order: the int first, then the UTF string.
		assertEquals(42, bytes2.readInt());
		assertEquals("x", bytes2.readUTF());

		StreamMessageImpl stream = new StreamMessageImpl();
		stream.writeLong(7);
		stream.writeString("y");
		StreamMessage stream2 = (StreamMessage) travel(stream);
		assertEquals(7, stream2.readLong());
		assertEquals("y", stream2.readString());

		jb object = new jb();
		ArrayList list = new ArrayList(Arrays.asList(new String[] { "z" }));
		object.setObject(list);
		// The list is changed after setObject, yet the received object still equals ["z"], so the
		// object must be captured when setObject is called, not when the message travels.
		list.add("changed after set");
		assertEquals(Arrays.asList(new String[] { "z" }), ((ObjectMessage) travel(object)).getObject());
	}

	public void testReceivedMessageIsReadOnlyWithItsProperties() throws JMSException {
		TextMessageImpl text = new TextMessageImpl();
		text.setText("hello");
		text.setShortProperty("s", (short) 9);
		text.setJMSCorrelationID("c-1");
		TextMessageImpl text2 = (TextMessageImpl) travel(text);
		assertEquals("hello", text2.getText());
		// The short 9 read with getLongProperty gives 9L, because JMS lets a short property widen
		// to long.
		assertEquals(9L, text2.getLongProperty("s"));
		assertEquals("c-1", text2.getJMSCorrelationID());
		try {
			text2.setText("again");
			fail("body writable");
		}
		catch (MessageNotWriteableException expected) {
		}
		try {
			text2.setIntProperty("p", 1);
			fail("properties writable");
		}
		catch (MessageNotWriteableException expected) {
		}
		try {
			// Reading an absent property as an int throws NumberFormatException, not
			// MessageFormatException, since JMS treats it like parsing a null string.
			text2.getIntProperty("missing");
			fail("missing int property read as a number");
		}
		catch (NumberFormatException expected) {
		}
		try {
			// Narrowing a short to a byte is not an allowed property conversion, so
			// MessageFormatException is expected.
			text2.getByteProperty("s");
			fail("short read as byte");
		}
		catch (MessageFormatException expected) {
		}
		// clearBody gives back write access to the body, so setText now succeeds.
		text2.clearBody();
		text2.setText("again");
		assertEquals("again", text2.getText());
	}
}
