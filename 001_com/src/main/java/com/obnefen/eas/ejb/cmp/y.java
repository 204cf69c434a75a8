/*
 * Hands out integer ids for a table, taking them from blocks reserved in a shared id table for
 * each data source. The constructor reuses that id table or creates it on first use, keyed by the
 * data source's JNDI name. It then prepares select, update and insert calls for the row keyed by
 * the table's name. createId serves ids from memory and reserves a new block when the current one
 * runs out.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.KeyValue;
import com.obnefen.eas.api.cmp.PreparedCall;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.cmp.TableManager;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.util.a_2;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

public class y 
{
    private final static Category log = Category.getInstance(y.class);

    /**
     * Maps a data source JNDI name to its id table layout; the constructor reads and writes it
     * only while synchronized on the map.
     */
    static HashMap dataSource2IdTable = new HashMap();
    static final String RESERVE_AMOUNT_PROP = "obnefen.cmp.idgen.reserve";
    /**
     * Block size, read from the system property; it falls back to 100 when the property is missing
     * or not an integer.
     */
    static int RESERVE_AMOUNT;
    static {
        try {
            RESERVE_AMOUNT = Integer.parseInt(System.getProperty(RESERVE_AMOUNT_PROP, "100"));
        } catch(Exception e) {
            log.warn("Could not parse int property \"" + RESERVE_AMOUNT_PROP + "\": " + e);
            RESERVE_AMOUNT = 100;
        }
    }

    /**
     * nextId and maxId bound the reserved block [nextId, maxId); both start at zero, so the first
     * createId reserves a block.
     */
    int nextId;
    int maxId = 0;

    TableLayout idTable;
    KeyValue pkKeyValue;
    String tableName;

    PreparedCall selectCall;
    PreparedCall insertCall;
    PreparedCall updateCall;


    public y(TableLayout table) throws SQLException, a_2 
    {
        synchronized(dataSource2IdTable) 
        {
            idTable = (TableLayout) dataSource2IdTable.get(table.getDataSourceJndiName());
            if(idTable == null) 
            {
                com.obnefen.eas.ejb.metamodel.EjbMetaModelFactory f = new com.obnefen.eas.ejb.metamodel.EjbMetaModelFactory(null);

                idTable = f.createTableLayout();
                dataSource2IdTable.put(table.getDataSourceJndiName(), idTable);

                idTable.setName("OBNEFEN_ID_GEN");
                idTable.setDataSourceJndiName(table.getDataSourceJndiName());

                TableField field1 = f.createTableField();
                field1.setName("table_name");
                field1.setJavaType(String.class);

                TableField field2 = f.createTableField();
                field2.setName("next_id");
                field2.setJavaType(int.class);

                TableKey key = f.createTableKey();
                key.setSimplePrimaryKeyClass(String.class);
                key.setFields(new TableField[] { field1 });
                key.setTargetTable(table);

                idTable.setPrimaryKey(key);
                idTable.setModelElements(new ModelElement[] { field1, field2, key });
                ((TableManager)idTable).createTable();
            }

            tableName = table.getName();
            TableKey key = idTable.getPrimaryKey();
            pkKeyValue = key.createKeyValue(tableName);

            // Column 1 is next_id: the select reads it and the update writes it, both for the row
            // matching the table name.
            selectCall = idTable.getTableView().prepareSelectUnique(new int[] { 1 }, key);
            updateCall = idTable.getTableView().prepareUpdate(new int[] { 1 }, key);
            // The insert writes table_name and next_id, columns 0 and 1, in that order.
            insertCall = idTable.getTableView().prepareInsert(new int[] { 0, 1 });

            if(log.isDebugEnabled()) { log.debug("pkKeyValue: " + pkKeyValue); }
        }
    }

    /**
     * Example with a block size of 100 and no stored row: the first call reserves ids 0 to 99 and
     * returns 0, and the call after 99 is returned reserves the next block.
     */
    public synchronized int createId() throws SQLException 
    {
        if(this.nextId == this.maxId) 
        {
            this.reserveIdInterval(RESERVE_AMOUNT);
        }
        return this.nextId++;
    }

    private void reserveIdInterval(int intLength) throws SQLException 
    {
        if(log.isDebugEnabled()) {
            log.debug("reserveInterval(" + intLength + "), pk: " + pkKeyValue);
        }
        Iterator it = selectCall.call(pkKeyValue).iterator();
        if(it.hasNext()) 
        {
            Object[] row = (Object[])it.next();
            this.nextId = ((Integer)row[0]).intValue();
            // The end of the new block is stored back. If the row holds 200, this instance serves
            // ids 200 to 299 and writes 300.
            updateCall.call(new Object[] { new Integer(this.nextId + intLength), tableName });
        } else {
            // With no row for this table, numbering starts at zero and a row is inserted holding
            // the end of the first block.
            this.nextId = 0;
            insertCall.call(new Object[] { tableName, new Integer(this.nextId + intLength) });
        }
        this.maxId = this.nextId + intLength;
    }
}
