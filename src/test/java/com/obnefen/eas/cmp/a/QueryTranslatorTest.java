/*
 * setUp builds a one-entity model: a CMP entity with abstract schema name Customer and three CMP
 * fields, holding a CUSTOMER table whose columns are the upper-cased field names, with the first
 * field as primary key. The tests hand EJB QL strings to the translator and compare the SQL
 * clauses it stores back on the query. Each query is added to the entity before it is translated,
 * so it sits in the same model as the table. translate returns false when it refuses a query, and
 * the error test needs that result for every bad string.
 */
package com.obnefen.eas.cmp.a;

import com.obnefen.eas.api.cmp.a.TableFieldImpl;
import com.obnefen.eas.api.cmp.a.TableKeyImpl;
import com.obnefen.eas.api.cmp.a.TableLayoutImpl;
import com.obnefen.eas.api.metamodel.a.CMPFieldImpl;
import com.obnefen.eas.api.metamodel.a.EjbCmpEntityComponentImpl;
import com.obnefen.eas.api.metamodel.a.EjbJarImpl;
import com.obnefen.eas.api.metamodel.a.QueryImpl;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The EJB QL translator turns the query of a finder into the SQL clauses the CMP runtime runs.
 */
public class QueryTranslatorTest extends TestCase {

	/**
	 * Recreated by setUp for every test, so queries added by one test are gone in the next.
	 */
	EjbCmpEntityComponentImpl customer;

	protected void setUp() {
		EjbJarImpl jar = new EjbJarImpl();
		customer = new EjbCmpEntityComponentImpl();
		customer.setName("Customer");
		customer.setAbstractSchemaName("Customer");
		jar.addModelElement(customer);

		TableLayoutImpl table = new TableLayoutImpl();
		table.setName("CUSTOMER");
		String[] names = { "id", "name", "vip" };
		Class[] types = { Integer.class, String.class, Boolean.class };
		TableFieldImpl[] fields = new TableFieldImpl[names.length];
		for (int i = 0; i < names.length; i++) {
			fields[i] = new TableFieldImpl();
			fields[i].setName(names[i]);
			// The mangled name is what appears as the column in the SQL, so c.name becomes
			// alias_0.NAME.
			fields[i].setMangledName(names[i].toUpperCase());
			fields[i].setJavaType(types[i]);
			table.addModelElement(fields[i]);

			CMPFieldImpl cmpField = new CMPFieldImpl();
			cmpField.setName(names[i]);
			customer.addModelElement(cmpField);
		}
		TableKeyImpl primaryKey = new TableKeyImpl();
		primaryKey.addField(fields[0]);
		table.setPrimaryKey(primaryKey);
		customer.addModelElement(table);
	}

	private QueryImpl translate(String ejbql, Map functions) {
		QueryImpl query = new QueryImpl();
		query.setEJBQLExpression(ejbql);
		customer.addModelElement(query);
		// The EJB QL is the failure message, so a refused query names itself in the report.
		assertTrue(ejbql, QueryTranslator.translate(query, functions));
		return query;
	}

	public void testFinderBecomesSql() {
		QueryImpl q = translate("SELECT OBJECT(c) FROM Customer AS c WHERE c.name LIKE ?1 ORDER BY c.name DESC", new HashMap());

		assertTrue(q.isObjectSelect());
		assertSame(customer, q.getSelectedComponent());
		// The range variable c becomes the SQL alias alias_0, and OBJECT(c) selects table columns
		// rather than a single field.
		assertEquals("alias_0.ID, alias_0.NAME", q.getSelectClause());
		assertEquals("CUSTOMER alias_0", q.getFromClause());
		assertEquals("alias_0.NAME LIKE ?1", q.getWhereClause().trim());
		assertEquals("alias_0.NAME DESC", q.getOrderByClause());
	}

	/** Parentheses the parser drops must come back where the SQL operators would bind otherwise. */
	public void testGroupingAndFunctionsSurvive() {
		Map functions = new HashMap();
		functions.put("length(1)", "CHAR_LENGTH(?1)");
		// The map key is a function name with its argument count, here length with one argument,
		// and the value is an SQL template in which ?1 marks the argument, so LENGTH(c.name)
		// becomes CHAR_LENGTH(alias_0.NAME).
		QueryImpl q = translate("SELECT c.name FROM Customer c WHERE (c.vip = TRUE OR c.id = 3) AND c.id NOT BETWEEN 1 AND 5"
				+ " AND NOT (c.id = 7 OR LENGTH(c.name) > 2) AND c.name IN ('it''s')", functions);

		assertFalse(q.isObjectSelect());
		assertEquals("alias_0.NAME", q.getSelectClause());
		// Worked cases: TRUE compares as 1, NOT BETWEEN 1 AND 5 becomes ID < 1 OR ID > 5 inside
		// parentheses, IN with one literal becomes an equality, and the doubled quote inside the
		// literal is kept. Whitespace is collapsed first, so the translator's spacing is not part
		// of the check.
		assertEquals("(alias_0.VIP = 1 OR alias_0.ID = 3) AND (alias_0.ID < 1 OR alias_0.ID > 5)"
				+ " AND NOT (alias_0.ID = 7 OR CHAR_LENGTH(alias_0.NAME) > 2) AND (alias_0.NAME = 'it''s')",
				q.getWhereClause().replaceAll("\\s+", " ").trim());
	}

	/** Bad queries are reported and refused, never half translated. */
	public void testErrorsAreRefused() {
		// One string each for a doubled operator, an unknown schema name, a path through a field
		// the entity lacks, and an unterminated string literal.
		String[] bad = {
			"SELECT OBJECT(c) FROM Customer c WHERE c.name = = 1",
			"SELECT OBJECT(x) FROM Nobody x",
			"SELECT OBJECT(c) FROM Customer c WHERE c.address.street = 'x'",
			"SELECT OBJECT(c) FROM Customer c WHERE c.name = 'unterminated",
		};
		for (int i = 0; i < bad.length; i++) {
			QueryImpl query = new QueryImpl();
			query.setEJBQLExpression(bad[i]);
			customer.addModelElement(query);
			assertFalse(bad[i], QueryTranslator.translate(query, new HashMap()));
		}
	}
}
