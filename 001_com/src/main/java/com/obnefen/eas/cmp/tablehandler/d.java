package com.obnefen.eas.cmp.tablehandler;

import com.obnefen.eas.api.cmp.BatchResultHandler;
import com.obnefen.eas.api.cmp.BatchUpdateManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Category;

/**
 * Collects the updates of one transaction and runs them as JDBC batches, one batch per data source
 * and statement, in the order the statements were first used. Each update's row count is handed to
 * its result handler.
 */
public class d implements BatchUpdateManager
{
	private static final Category log = Category.getInstance(d.class.getName());

	/**
	 * (data source, sql) to the updates batched for it.
	 */
	private final Map batches = new LinkedHashMap();

	/**
	 * Adds an update. The values are bound as parameters of sql, with the SQL types of setSqlTypes
	 * where given.
	 */
	public synchronized void addBatch(DataSource dataSource, String sql, int[] setSqlTypes, Object[] parameters,
		BatchResultHandler resultHandler)
	{
		List key = new ArrayList(2);

		key.add(dataSource);
		key.add(sql);

		List updates = (List) batches.get(key);

		if (updates == null)
		{
			updates = new ArrayList();
			batches.put(key, updates);
		}
		updates.add(new Object[] { setSqlTypes, parameters, resultHandler });
	}

	/**
	 * Runs all collected batches and forgets them.
	 */
	public synchronized void executeAndClose() throws SQLException
	{
		try
		{
			for (Iterator i = batches.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry entry = (Map.Entry) i.next();
				List key = (List) entry.getKey();

				execute((DataSource) key.get(0), (String) key.get(1), (List) entry.getValue());
			}
		}
		finally
		{
			batches.clear();
		}
	}

	private void execute(DataSource dataSource, String sql, List updates) throws SQLException
	{
		if (log.isDebugEnabled())
			log.debug("Batch of " + updates.size() + ": " + sql);

		Connection con = dataSource.getConnection();

		try
		{
			PreparedStatement ps = con.prepareStatement(sql);

			try
			{
				for (Iterator i = updates.iterator(); i.hasNext();)
				{
					Object[] update = (Object[]) i.next();

					bind(ps, (int[]) update[0], (Object[]) update[1]);
					ps.addBatch();
				}

				int[] counts = ps.executeBatch();

				for (int i = 0; i < counts.length && i < updates.size(); i++)
				{
					BatchResultHandler handler = (BatchResultHandler) ((Object[]) updates.get(i))[2];

					if (handler != null)
						handler.handleResult(counts[i]);
				}
			}
			finally
			{
				ps.close();
			}
		}
		finally
		{
			con.close();
		}
	}

	static void bind(PreparedStatement ps, int[] sqlTypes, Object[] parameters) throws SQLException
	{
		for (int i = 0; i < parameters.length; i++)
		{
			if (parameters[i] == null && sqlTypes != null && i < sqlTypes.length)
				ps.setNull(i + 1, sqlTypes[i]);
			else if (sqlTypes != null && i < sqlTypes.length)
				ps.setObject(i + 1, parameters[i], sqlTypes[i]);
			else
				ps.setObject(i + 1, parameters[i]);
		}
	}
}
