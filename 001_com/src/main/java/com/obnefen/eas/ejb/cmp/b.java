package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.Transaction;

import org.apache.log4j.Category;

/**
 * CMP field cache of one transaction: the column values of the rows read or written in it, per
 * component and primary key, so an entity is read from the database at most once per transaction.
 */
public class b implements com.obnefen.eas.ejb.api.a {

	private static final Category log = Category.getInstance(b.class.getName());

	final Transaction transaction;

	/**
	 * Component to (primary key to fields).
	 */
	final Map components = new HashMap();

	public b(Transaction transaction) {
		this.transaction = transaction;
	}

	public synchronized Object[] lookup(EjbCmpEntityComponent component, Object primaryKey) {
		Map rows = (Map) components.get(component);
		Object[] fields = rows == null ? null : (Object[]) rows.get(primaryKey);

		if (log.isDebugEnabled()) {
			log.debug((fields != null ? "hit " : "miss ") + component.getName() + " " + primaryKey + " in " + transaction);
		}
		return fields;
	}

	public synchronized void insert(EjbCmpEntityComponent component, Object primaryKey, Object[] fields) {
		Map rows = (Map) components.get(component);

		if (rows == null) {
			rows = new HashMap();
			components.put(component, rows);
		}
		rows.put(primaryKey, fields);
	}

	public synchronized void clear(EjbCmpEntityComponent component, Object primaryKey) {
		Map rows = (Map) components.get(component);

		if (rows != null) {
			rows.remove(primaryKey);
		}
	}

	public String toString() {
		return "CMP cache of " + transaction;
	}
}
