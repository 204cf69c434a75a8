/*
 * Builds one text message with int, double, string and boolean properties and priority 7, and
 * passes it to d.forMessage in setUp. Each test matches selector strings against the result with
 * Selector.matches. Together they cover comparison, arithmetic, BETWEEN, LIKE with ESCAPE, IN, a
 * property the message lacks, and selectors the Selector constructor must reject with
 * InvalidSelectorException.
 */
package com.obnefen.eas.jms;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

import junit.framework.TestCase;

/**
 * Message selectors decide which messages a subscription receives: SQL conditions over header
 * fields and properties, with SQL's three-valued logic for missing properties.
 */
public class SelectorTest extends TestCase {

	d message;

	protected void setUp() throws JMSException {
		TextMessageImpl m = new TextMessageImpl();
		m.setText("order");
		m.setIntProperty("quantity", 5);
		m.setDoubleProperty("price", 2.5);
		m.setStringProperty("sku", "AB_7");
		m.setBooleanProperty("urgent", true);
		m.setJMSPriority(7);
		message = d.forMessage(m);
	}

	boolean matches(String selector) throws JMSException {
		return new Selector(selector).matches(message);
	}

	public void testComparisonsAndArithmetic() throws JMSException {
		assertTrue(matches("quantity = 5 AND sku = 'AB_7'"));
		assertFalse(matches("quantity <> 5"));
		// 5 * 2.5 is 12.5 and 5 - 6 is -1, so both sides are true; the int and the double must be
		// compared as numbers.
		assertTrue(matches("quantity * price = 12.5 AND quantity - 6 < 0"));
		// BETWEEN includes its bounds, and 5 lies in 1..5.
		assertTrue(matches("quantity BETWEEN 1 AND 5"));
		assertFalse(matches("quantity NOT BETWEEN 1 AND 5"));
		assertTrue(matches("JMSPriority > 4 AND urgent"));
		// unlike types are never equal
		assertFalse(matches("sku = 5"));
	}

	public void testLikeAndIn() throws JMSException {
		assertTrue(matches("sku LIKE 'AB%'"));
		// Each _ matches exactly one character, so AB__ needs four characters, and AB_7 has four.
		assertTrue(matches("sku LIKE 'AB__'"));
		// In Java source the pattern is AB\_8 with \ as escape, so \_ is a literal underscore and
		// the pattern matches only AB_8.
		assertFalse(matches("sku LIKE 'AB\\_8' ESCAPE '\\'"));
		assertTrue(matches("sku LIKE 'AB\\_7' ESCAPE '\\'"));
		assertTrue(matches("sku IN ('X', 'AB_7')"));
		assertFalse(matches("sku NOT IN ('X', 'AB_7')"));
	}

	public void testMissingPropertyIsUnknown() throws JMSException {
		assertTrue(matches("colour IS NULL"));
		assertFalse(matches("colour = 'red'"));
		// colour = 'red' is UNKNOWN for a missing property, and NOT UNKNOWN is still UNKNOWN,
		// which does not match.
		assertFalse(matches("NOT (colour = 'red')"));
		// UNKNOWN OR TRUE is TRUE, UNKNOWN AND FALSE is FALSE
		assertTrue(matches("colour = 'red' OR quantity = 5"));
		// quantity = 6 is FALSE, so the AND is FALSE and its NOT is TRUE.
		assertTrue(matches("NOT (colour = 'red' AND quantity = 6)"));
	}

	public void testInvalidSelectorsAreRefused() {
		// In order: a missing operand, an arithmetic value where a condition is needed, a
		// two-character escape, and an unmatched closing parenthesis.
		String[] bad = { "quantity +", "quantity + 1", "sku LIKE 'a' ESCAPE 'xy'", "quantity = 'a' )" };
		for (int i = 0; i < bad.length; i++) {
			try {
				new Selector(bad[i]);
				fail("accepted " + bad[i]);
			}
			catch (InvalidSelectorException expected) {
			}
			catch (JMSException e) {
				// InvalidSelectorException is caught first because it is itself a JMSException;
				// any other JMSException means the constructor failed in the wrong way.
				fail(bad[i] + ": " + e);
			}
		}
	}
}
