/*
 * Exercises SQLTableHandler against an in-memory HSQLDB database that is reached through JNDI.
 * setUp points the initial context factory property at the nested factory, and tearDown puts the
 * previous value back. The test builds a four-column layout keyed on id and creates the table
 * twice. It then runs insert, select, update, count and delete calls in that order. The table is
 * dropped in a finally block, so a later run starts without it.
 */
package com.obnefen.cmp.tablehandler;

import com.obnefen.eas.api.cmp.PreparedCall;
import com.obnefen.eas.api.cmp.a.TableFieldImpl;
import com.obnefen.eas.api.cmp.a.TableKeyImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.hsqldb.jdbc.JDBCDataSource;

import junit.framework.TestCase;

/**
 * The table of a CMP entity in an SQL database: it is created from the layout, and an entity's
 * state is inserted, loaded by primary key, updated and deleted through the prepared calls.
 */
public class SQLTableHandlerTest extends TestCase {

	/**
	 * Static so that the anonymous invocation handler of the nested factory can hand out this same
	 * instance; setUp sets its connection details before each test.
	 */
	static final JDBCDataSource dataSource = new JDBCDataSource();

	String savedFactory;

	protected void setUp() {
		dataSource.setUrl("jdbc:hsqldb:mem:cmp");
		dataSource.setUser("SA");
		dataSource.setPassword("");
		// The prior value is kept for tearDown. A null value means the property was unset, so
		// tearDown removes it rather than setting it, because System.setProperty rejects a null
		// value.
		savedFactory = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, DataSourceContextFactory.class.getName());
	}

	protected void tearDown() {
		if (savedFactory == null)
			System.getProperties().remove(Context.INITIAL_CONTEXT_FACTORY);
		else
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, savedFactory);
	}

	public void testEntityStateRoundTrip() throws Exception {
		SQLTableHandler table = new SQLTableHandler();
		table.setName("ACCOUNT");
		table.setDataSourceJndiName("jdbc/cmp");
		TableFieldImpl id = field("id", Integer.class);
		table.addModelElement(id);
		table.addModelElement(field("owner", String.class));
		table.addModelElement(field("balance", Double.TYPE));
		table.addModelElement(field("tags", ArrayList.class));
		TableKeyImpl key = new TableKeyImpl();
		key.addField(id);
		table.setPrimaryKey(key);

		table.createTable();
		// A table that is already there is used as it is.
		table.createTable();
		try {
			// Column indices follow the order of addModelElement: 0 is id, 1 owner, 2 balance and
			// 3 tags.
			int[] all = { 0, 1, 2, 3 };
			ArrayList tags = new ArrayList(Arrays.asList(new String[] { "gold" }));
			assertEquals(1, table.prepareInsert(all).call(new Object[] { new Integer(7), "ann", new Double(10.5), tags }).count());

			// The select returns only columns 1 to 3, so row[0] is owner and row[1] is balance.
			Object[] row = load(table.prepareSelectUnique(new int[] { 1, 2, 3 }, key), 7);
			assertEquals("ann", row[0]);
			assertEquals(new Double(10.5), row[1]);
			// Values with no JDBC mapping are stored serialized and read back as objects.
			assertEquals(tags, row[2]);

			// The update checks the old balance: a stale one changes nothing.
			PreparedCall update = table.prepareUpdate(new int[] { 2 }, key, new int[] { 2 });
			// The arguments are the new value of column 2, then the key, then the expected current
			// value of column 2. The expected 99.0 does not match the stored 10.5, so no row is
			// counted; the next call passes 10.5 and updates one row.
			assertEquals(0, update.call(new Object[] { new Double(1.0), new Integer(7), new Double(99.0) }).count());
			assertEquals(1, update.call(new Object[] { new Double(20.0), new Integer(7), new Double(10.5) }).count());
			assertEquals(new Double(20.0), load(table.prepareSelectUnique(new int[] { 2 }, key), 7)[0]);

			assertEquals(1, table.prepareCount(key).call(new Object[] { new Integer(7) }).count());
			// An empty check array makes the delete match on the key alone, and the select
			// afterwards finds no row for id 7.
			assertEquals(1, table.prepareDelete(key, new int[0]).call(new Object[] { new Integer(7) }).count());
			assertFalse(table.prepareSelectUnique(new int[] { 1 }, key).call(new Object[] { new Integer(7) }).iterator().hasNext());
		}
		finally {
			table.dropTable();
		}
	}

	/**
	 * Runs a select with one key value and returns its first row, failing the test when the result
	 * is empty.
	 */
	private static Object[] load(PreparedCall select, int id) throws Exception {
		Iterator rows = select.call(new Object[] { new Integer(id) }).iterator();
		assertTrue(rows.hasNext());
		return (Object[]) rows.next();
	}

	private static TableFieldImpl field(String name, Class type) {
		TableFieldImpl field = new TableFieldImpl();
		field.setName(name);
		field.setJavaType(type);
		return field;
	}

	/**
	 * Naming in which "jdbc/cmp" is the test database.
	 */
	public static class DataSourceContextFactory implements InitialContextFactory {
		/**
		 * Every Context method goes through one dynamic proxy. A lookup of "jdbc/cmp" returns the
		 * data source and close does nothing. Any other call or name throws NameNotFoundException.
		 */
		public Context getInitialContext(Hashtable env) {
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
					new InvocationHandler() {
						public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
							if (m.getName().equals("lookup") && "jdbc/cmp".equals(String.valueOf(args[0])))
								return dataSource;
							if (m.getName().equals("close"))
								return null;
							// args is null for methods without parameters, so the message then
							// carries only the method name and a trailing space.
							throw new NameNotFoundException(m.getName() + " " + (args == null ? "" : String.valueOf(args[0])));
						}
					});
		}
	}
}
