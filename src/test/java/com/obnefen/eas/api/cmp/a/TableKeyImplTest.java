/*
 * Checks a compound table key whose field order differs from table order, tracing it from a row to
 * a primary key object and back to an equal key value.
 */
package com.obnefen.eas.api.cmp.a;

import com.obnefen.eas.api.cmp.KeyValue;

import junit.framework.TestCase;

/**
 * A table key picks its fields out of a row and turns primary key objects
 * into key values and back.
 */
public class TableKeyImplTest extends TestCase {

	public static class OrderPK {
		public Integer customer;
		public String number;
	}

	public void testCompoundPrimaryKeyRoundTrip() {
		TableLayoutImpl table = new TableLayoutImpl();
		TableFieldImpl total = field("total");
		TableFieldImpl number = field("number");
		TableFieldImpl customer = field("customer");
		table.addModelElement(total);
		table.addModelElement(number);
		table.addModelElement(customer);

		TableKeyImpl key = new TableKeyImpl();
		key.addField(customer);
		key.addField(number);
		key.setCompoundPrimaryKeyClass(OrderPK.class);
		table.setPrimaryKey(key);

		// customer was added third and number second, so the key order customer, number gives the
		// table indices 2 and 1.
		int[] indices = key.getFieldIndices();
		assertEquals(2, indices.length);
		assertEquals(2, indices[0]);
		assertEquals(1, indices[1]);

		// extractPKFields picks row[2] and row[1], giving 42 and "A-1", which end up in the public
		// fields of OrderPK.
		Object[] row = { new Double(9.5), "A-1", new Integer(42) };
		KeyValue value = key.createKeyValue(key.extractPKFields(row));
		OrderPK pk = (OrderPK) value.toPrimaryKey();
		assertEquals(new Integer(42), pk.customer);
		assertEquals("A-1", pk.number);

		// A key value built from the primary key object equals the one built from the row fields
		// and has the same hash.
		KeyValue again = key.createKeyValue(pk);
		assertEquals(value, again);
		assertEquals(value.hashCode(), again.hashCode());
		// Changing only the customer to 43 gives a key value that is not equal.
		assertFalse(value.equals(key.createKeyValue(new Object[] { new Integer(43), "A-1" })));
	}

	private TableFieldImpl field(String name) {
		TableFieldImpl f = new TableFieldImpl();
		f.setName(name);
		return f;
	}
}
