/*
 * Stores JMS messages and durable subscriptions for the provider. Persistent messages and all
 * durable subscriptions go through JDBC into three tables, while non-persistent messages are held
 * in LinkedHashMaps. The data source is looked up by name through the provider's naming service on
 * first use and then cached. Each operation opens its own connection and closes it in a finally
 * block, and a SQLException becomes a JMSException with the cause linked. Messages are stored as
 * Java-serialized bytes: queue messages are keyed by MSGID, and messages kept for a subscription
 * by a CID tied to its SUBID. The load methods merge memory with the database and sort the result.
 * createTables builds the tables that the other methods read and write.
 */
package com.obnefen.eas.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Category;

/**
 * The provider's message and subscription stores. Persistent messages and durable subscriptions
 * live in the provider's database; non-persistent messages waiting for a receiver or for an
 * inactive durable subscription are kept in memory only.
 */
class DBManager
{
    static Category log = Category.getInstance(DBManager.class.getName());

    /**
     * tableExists looks up each table name both as written and in lower case.
     */
    static final String QUEUE_TABLE = "JMS_QUEUE_MESSAGE";
    static final String SUBSCRIPTION_TABLE = "JMS_SUBSCRIPTION";
    static final String TOPIC_TABLE = "JMS_TOPIC_MESSAGE";

    /**
     * Supplies the naming service, the data source name, the optional credentials and the
     * destination manager.
     */
    JMSProviderImpl provider;
    /**
     * Null until the first successful lookup.
     */
    DataSource dataSource;

    /**
     * Non-persistent queue messages by MSGID, in arrival order.
     */
    Map transientQueueMessages = new LinkedHashMap();

    /**
     * Non-persistent messages kept for durable subscriptions, by CID; the SUBIDs by CID beside.
     */
    Map transientTopicMessages = new LinkedHashMap();
    /**
     * Maps a CID to a SUBID and has the same keys as transientTopicMessages. Both maps are guarded
     * by the monitor of transientTopicMessages.
     */
    Map transientTopicSubscriptions = new LinkedHashMap();

    DBManager(JMSProviderImpl provider)
    {
        this.provider = provider;
    }

    /**
     * Being synchronized, concurrent first calls perform one lookup at a time. A failed lookup
     * leaves the field null, so the next call tries again.
     */
    synchronized DataSource getDataSource() throws JMSException
    {
        if (dataSource == null)
        {
            try
            {
                dataSource = (DataSource) provider.getNamingService().lookup(
                        provider.getDataSourceName());
            }
            catch (NamingException ex)
            {
                throw JmsExceptions.translate("cannot locate data source "
                        + provider.getDataSourceName(), ex);
            }
        }
        return dataSource;
    }

    Connection getConnection() throws JMSException
    {
        try
        {
            // When a user is configured, the password goes with it; otherwise the data source's
            // default login is used.
            if (provider.getDataSourceUser() != null)
            {
                return getDataSource().getConnection(provider.getDataSourceUser(),
                        provider.getDataSourcePassword());
            }
            return getDataSource().getConnection();
        }
        catch (SQLException ex)
        {
            throw translate("cannot connect to the JMS database", ex);
        }
    }

    /**
     * The message joins the text and the cause's message, for example "cannot connect to the JMS
     * database: Connection refused", and ends in "null" when the cause has no message.
     */
    static JMSException translate(String msg, Exception ex)
    {
        JMSException je = new JMSException(msg + ": " + ex.getMessage());
        je.setLinkedException(ex);
        return je;
    }

    /**
     * Null-safe, and a failure to close is only logged, so a finally block calling this never
     * replaces the exception already in flight.
     */
    static void close(Connection con)
    {
        if (con != null)
        {
            try
            {
                con.close();
            }
            catch (SQLException ex)
            {
                log.debug("closing connection", ex);
            }
        }
    }

    //
    // Tables
    //

    /**
     * Creates the tables that do not exist yet; the binary column type follows the database.
     */
    void createTables() throws JMSException
    {
        Connection con = getConnection();
        try
        {
            DatabaseMetaData meta = con.getMetaData();
            // A substring of the lower-cased product name picks the binary type: "PostgreSQL"
            // contains "postgres" and gets BYTEA, and any database that matches no rule keeps
            // LONGVARBINARY.
            String product = meta.getDatabaseProductName().toLowerCase();
            String binary = "LONGVARBINARY";
            if (product.indexOf("postgres") != -1)
            {
                binary = "BYTEA";
            }
            else if (product.indexOf("mysql") != -1 || product.indexOf("mariadb") != -1)
            {
                binary = "LONGBLOB";
            }
            // Each table is checked on its own, so a partly created schema is completed and
            // existing tables are never altered.
            if (!tableExists(meta, QUEUE_TABLE))
            {
                execute(con, "CREATE TABLE " + QUEUE_TABLE + " (MSGID BIGINT NOT NULL PRIMARY KEY,"
                        + " QUEUE_NAME VARCHAR(255) NOT NULL, MESSAGE " + binary + ")");
            }
            if (!tableExists(meta, SUBSCRIPTION_TABLE))
            {
                // SELECTOR may be null; NO_LOCAL holds 1 or 0.
                execute(con, "CREATE TABLE " + SUBSCRIPTION_TABLE
                        + " (SUBID BIGINT NOT NULL PRIMARY KEY, CLIENT_ID VARCHAR(255) NOT NULL,"
                        + " NAME VARCHAR(255) NOT NULL, TOPIC_NAME VARCHAR(255) NOT NULL,"
                        + " SELECTOR VARCHAR(2000), NO_LOCAL SMALLINT NOT NULL)");
            }
            if (!tableExists(meta, TOPIC_TABLE))
            {
                // SUBID refers to the subscription table by value only; no foreign key is
                // declared.
                execute(con, "CREATE TABLE " + TOPIC_TABLE + " (CID BIGINT NOT NULL PRIMARY KEY,"
                        + " SUBID BIGINT NOT NULL, MESSAGE " + binary + ")");
            }
        }
        catch (SQLException ex)
        {
            throw translate("cannot create JMS tables", ex);
        }
        finally
        {
            close(con);
        }
    }

    /**
     * Tries the exact name first and then the lower-case form, because databases can store
     * unquoted identifiers in either case. Null catalog and schema search every schema. The result
     * set is closed in finally, even on the early return.
     */
    static boolean tableExists(DatabaseMetaData meta, String name) throws SQLException
    {
        String[] candidates = new String[] { name, name.toLowerCase() };
        for (int i = 0; i < candidates.length; i++)
        {
            ResultSet rs = meta.getTables(null, null, candidates[i], null);
            try
            {
                if (rs.next())
                {
                    return true;
                }
            }
            finally
            {
                rs.close();
            }
        }
        return false;
    }

    static void execute(Connection con, String sql) throws SQLException
    {
        // Every DDL statement is logged at debug level before it runs.
        log.debug(sql);
        Statement st = con.createStatement();
        try
        {
            st.executeUpdate(sql);
        }
        finally
        {
            st.close();
        }
    }

    //
    // Message form in the database
    //

    static byte[] toBytes(d m) throws JMSException
    {
        // Serializes the whole message. A part that is not serializable raises an IOException,
        // which becomes a JMSException.
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(m);
            out.close();
            return bytes.toByteArray();
        }
        catch (IOException ex)
        {
            throw translate("cannot store message", ex);
        }
    }

    /**
     * Exception is caught broadly so that a missing class, a wrong type or null data also surface
     * as a JMSException.
     */
    static d fromBytes(byte[] data) throws JMSException
    {
        try
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            return (d) in.readObject();
        }
        catch (Exception ex)
        {
            throw translate("cannot load message", ex);
        }
    }

    static boolean isPersistent(d m)
    {
        // Any delivery mode other than PERSISTENT keeps the message in memory.
        return m.jms_deliveryMode == DeliveryMode.PERSISTENT;
    }

    //
    // Queue messages
    //

    void storeQueueMessage(d m) throws JMSException
    {
        // Non-persistent messages never open a connection. Putting a MSGID that is already present
        // replaces the message but keeps its original place in the arrival order.
        if (!isPersistent(m))
        {
            synchronized (transientQueueMessages)
            {
                transientQueueMessages.put(new Long(m.getMSGID()), m);
            }
            return;
        }
        Connection con = getConnection();
        try
        {
            // A MSGID already in the table breaks the primary key and ends in a JMSException.
            PreparedStatement ps = con.prepareStatement("INSERT INTO " + QUEUE_TABLE
                    + " (MSGID, QUEUE_NAME, MESSAGE) VALUES (?, ?, ?)");
            try
            {
                ps.setLong(1, m.getMSGID());
                ps.setString(2, m.jms_destination.getName());
                ps.setBytes(3, toBytes(m));
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException ex)
        {
            throw translate("cannot store queue message", ex);
        }
        finally
        {
            close(con);
        }
    }

    /**
     * The messages waiting on the queue, stored and in memory, in MSGID order.
     */
    List loadQueueMessages(JmsQueue queue) throws JMSException
    {
        // The in-memory messages are matched by destination equality, and the stored ones by queue
        // name.
        ArrayList result = new ArrayList();
        synchronized (transientQueueMessages)
        {
            for (Iterator i = transientQueueMessages.values().iterator(); i.hasNext();)
            {
                d m = (d) i.next();
                if (queue.equals(m.jms_destination))
                {
                    result.add(m);
                }
            }
        }
        Connection con = getConnection();
        try
        {
            PreparedStatement ps = con.prepareStatement("SELECT MESSAGE FROM " + QUEUE_TABLE
                    + " WHERE QUEUE_NAME = ? ORDER BY MSGID");
            try
            {
                ps.setString(1, queue.getName());
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    // Each stored row is deserialized into a new message object, whereas in-memory
                    // entries are the same objects the map holds.
                    result.add(fromBytes(rs.getBytes(1)));
                }
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException ex)
        {
            throw translate("cannot load queue messages", ex);
        }
        finally
        {
            close(con);
        }
        // Sorting interleaves memory and database messages by MSGID: memory 5 and 2 with stored 3
        // give 2, 3, 5. The sort is stable, so equal IDs keep memory before database.
        Collections.sort(result, new Comparator() {
            public int compare(Object a, Object b)
            {
                long ia = ((d) a).getMSGID();
                long ib = ((d) b).getMSGID();
                // The comparison avoids subtraction, which could overflow for long IDs far apart.
                return ia < ib ? -1 : (ia == ib ? 0 : 1);
            }
        });
        return result;
    }

    void deleteQueueMessage(long msgid) throws JMSException
    {
        synchronized (transientQueueMessages)
        {
            // A message found in memory is removed without touching the database.
            if (transientQueueMessages.remove(new Long(msgid)) != null)
            {
                return;
            }
        }
        Connection con = getConnection();
        try
        {
            PreparedStatement ps = con.prepareStatement("DELETE FROM " + QUEUE_TABLE
                    + " WHERE MSGID = ?");
            try
            {
                ps.setLong(1, msgid);
                // The update count is ignored, so an ID found in neither store is not an error.
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException ex)
        {
            throw translate("cannot delete queue message", ex);
        }
        finally
        {
            close(con);
        }
    }

    //
    // Messages kept for durable subscriptions
    //

    void storeTopicMessage(JmsTopicSubscription sub, d m, long cid) throws JMSException
    {
        // The CID becomes the ack ID before either branch runs, so the in-memory message carries
        // it too.
        m.setAckID(cid);
        if (!isPersistent(m))
        {
            synchronized (transientTopicMessages)
            {
                // Both maps change under one lock, which keeps their key sets equal.
                transientTopicMessages.put(new Long(cid), m);
                transientTopicSubscriptions.put(new Long(cid), new Long(sub.getSUBID()));
            }
            return;
        }
        Connection con = getConnection();
        try
        {
            PreparedStatement ps = con.prepareStatement("INSERT INTO " + TOPIC_TABLE
                    + " (CID, SUBID, MESSAGE) VALUES (?, ?, ?)");
            try
            {
                ps.setLong(1, cid);
                ps.setLong(2, sub.getSUBID());
                ps.setBytes(3, toBytes(m));
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException ex)
        {
            throw translate("cannot store topic message", ex);
        }
        finally
        {
            close(con);
        }
    }

    /**
     * The messages kept for the subscription, each with its CID as ack ID, in CID order.
     */
    List loadTopicMessages(JmsTopicSubscription sub) throws JMSException
    {
        ArrayList result = new ArrayList();
        Long subid = new Long(sub.getSUBID());
        synchronized (transientTopicMessages)
        {
            // Entries are picked by comparing Long values of SUBID.
            for (Iterator i = transientTopicSubscriptions.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry) i.next();
                if (subid.equals(entry.getValue()))
                {
                    result.add(transientTopicMessages.get(entry.getKey()));
                }
            }
        }
        Connection con = getConnection();
        try
        {
            PreparedStatement ps = con.prepareStatement("SELECT CID, MESSAGE FROM " + TOPIC_TABLE
                    + " WHERE SUBID = ? ORDER BY CID");
            try
            {
                ps.setLong(1, sub.getSUBID());
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    d m = fromBytes(rs.getBytes(2));
                    // The CID column sets the ack ID, overriding whatever the stored bytes held.
                    m.setAckID(rs.getLong(1));
                    result.add(m);
                }
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException ex)
        {
            throw translate("cannot load topic messages", ex);
        }
        finally
        {
            close(con);
        }
        // Ack IDs are CIDs, so memory and stored messages come out in CID order.
        Collections.sort(result, new Comparator() {
            public int compare(Object a, Object b)
            {
                long ia = ((d) a).getAckID();
                long ib = ((d) b).getAckID();
                return ia < ib ? -1 : (ia == ib ? 0 : 1);
            }
        });
        return result;
    }

    void deleteTopicMessage(long cid) throws JMSException
    {
        synchronized (transientTopicMessages)
        {
            Long key = new Long(cid);
            // The CID is removed from both maps; only a CID missing from memory goes to the
            // database.
            if (transientTopicMessages.remove(key) != null)
            {
                transientTopicSubscriptions.remove(key);
                return;
            }
        }
        Connection con = getConnection();
        try
        {
            PreparedStatement ps = con.prepareStatement("DELETE FROM " + TOPIC_TABLE
                    + " WHERE CID = ?");
            try
            {
                ps.setLong(1, cid);
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException ex)
        {
            throw translate("cannot delete topic message", ex);
        }
        finally
        {
            close(con);
        }
    }

    //
    // Durable subscriptions
    //

    void createDurableSubscription(JmsTopicSubscription sub) throws JMSException
    {
        // The SUBID comes from the caller; one already used breaks the primary key and ends in a
        // JMSException.
        Connection con = getConnection();
        try
        {
            PreparedStatement ps = con.prepareStatement("INSERT INTO " + SUBSCRIPTION_TABLE
                    + " (SUBID, CLIENT_ID, NAME, TOPIC_NAME, SELECTOR, NO_LOCAL)"
                    + " VALUES (?, ?, ?, ?, ?, ?)");
            try
            {
                ps.setLong(1, sub.getSUBID());
                ps.setString(2, sub.getClientID());
                ps.setString(3, sub.getName());
                ps.setString(4, sub.getDestination().getName());
                ps.setString(5, sub.getSelectorString());
                // NO_LOCAL is written as 1 or 0; loadDurableSubscriptions reads any non-zero value
                // as true.
                ps.setShort(6, (short) (sub.isNoLocal() ? 1 : 0));
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException ex)
        {
            throw translate("cannot store durable subscription", ex);
        }
        finally
        {
            close(con);
        }
    }

    /**
     * Stores the new selector; the subscription is found by client ID and name, since the caller
     * may not know its SUBID yet.
     */
    void updateDurableSubscription(JmsTopicSubscription sub) throws JMSException
    {
        Connection con = getConnection();
        try
        {
            PreparedStatement ps = con.prepareStatement("UPDATE " + SUBSCRIPTION_TABLE
                    + " SET SELECTOR = ? WHERE CLIENT_ID = ? AND NAME = ?");
            try
            {
                ps.setString(1, sub.getSelectorString());
                ps.setString(2, sub.getClientID());
                ps.setString(3, sub.getName());
                // Matching no row raises no error.
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException ex)
        {
            throw translate("cannot update durable subscription", ex);
        }
        finally
        {
            close(con);
        }
        // messages kept under the old selector no longer apply
        deleteKeptMessages(sub.getClientID(), sub.getName());
    }

    /**
     * The subquery turns the client ID and name into SUBIDs, so kept messages are deleted without
     * the caller's SUBID.
     */
    private void deleteKeptMessages(String clientID, String name) throws JMSException
    {
        Connection con = getConnection();
        try
        {
            PreparedStatement ps = con.prepareStatement("DELETE FROM " + TOPIC_TABLE
                    + " WHERE SUBID IN (SELECT SUBID FROM " + SUBSCRIPTION_TABLE
                    + " WHERE CLIENT_ID = ? AND NAME = ?)");
            try
            {
                ps.setString(1, clientID);
                ps.setString(2, name);
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException ex)
        {
            throw translate("cannot delete kept messages", ex);
        }
        finally
        {
            close(con);
        }
    }

    /**
     * Drops the messages kept for the subscription and, for a durable one, its stored record.
     */
    void unsubscribe(JmsTopicSubscription sub, boolean durable) throws JMSException
    {
        // In-memory kept messages are dropped for both durable and non-durable subscriptions.
        Long subid = new Long(sub.getSUBID());
        synchronized (transientTopicMessages)
        {
            for (Iterator i = transientTopicSubscriptions.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry) i.next();
                if (subid.equals(entry.getValue()))
                {
                    transientTopicMessages.remove(entry.getKey());
                    // Removing through the iterator keeps the scan valid; the message map is a
                    // separate map, so removing from it here is allowed.
                    i.remove();
                }
            }
        }
        // A non-durable subscription has no rows, so no connection is opened.
        if (!durable)
        {
            return;
        }
        Connection con = getConnection();
        try
        {
            // Kept messages are deleted before the subscription record, on the same connection.
            PreparedStatement ps = con.prepareStatement("DELETE FROM " + TOPIC_TABLE
                    + " WHERE SUBID = ?");
            try
            {
                ps.setLong(1, sub.getSUBID());
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
            ps = con.prepareStatement("DELETE FROM " + SUBSCRIPTION_TABLE + " WHERE SUBID = ?");
            try
            {
                ps.setLong(1, sub.getSUBID());
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException ex)
        {
            throw translate("cannot remove durable subscription", ex);
        }
        finally
        {
            close(con);
        }
    }

    /**
     * The stored durable subscriptions, inactive until their clients come back.
     */
    ArrayList loadDurableSubscriptions() throws JMSException
    {
        ArrayList result = new ArrayList();
        Connection con = getConnection();
        try
        {
            Statement st = con.createStatement();
            try
            {
                // Subscriptions come back in SUBID order.
                ResultSet rs = st.executeQuery("SELECT SUBID, CLIENT_ID, NAME, TOPIC_NAME,"
                        + " SELECTOR, NO_LOCAL FROM " + SUBSCRIPTION_TABLE + " ORDER BY SUBID");
                while (rs.next())
                {
                    JmsTopicSubscription sub = new JmsTopicSubscription();
                    sub.setSUBID(rs.getLong(1));
                    sub.setClientID(rs.getString(2));
                    sub.setName(rs.getString(3));
                    // The topic is resolved by its stored name through the destination manager.
                    sub.setDestination(provider.getDestinationManager().getTopic(rs.getString(4)));
                    sub.setSelector(rs.getString(5));
                    sub.setNoLocal(rs.getShort(6) != 0);
                    sub.setDurable(true);
                    sub.setActive(false);
                    result.add(sub);
                }
                rs.close();
            }
            finally
            {
                st.close();
            }
        }
        catch (SQLException ex)
        {
            throw translate("cannot load durable subscriptions", ex);
        }
        finally
        {
            close(con);
        }
        return result;
    }

    /**
     * The highest SUBID in use, or -1 when there is none.
     */
    long getMaxSUBID() throws JMSException
    {
        Connection con = getConnection();
        try
        {
            Statement st = con.createStatement();
            try
            {
                // On an empty table, MAX returns one row holding NULL. getLong reads that as 0, so
                // wasNull is what tells "none" (-1) apart from a real SUBID of 0.
                ResultSet rs = st.executeQuery("SELECT MAX(SUBID) FROM " + SUBSCRIPTION_TABLE);
                long max = -1;
                if (rs.next())
                {
                    long v = rs.getLong(1);
                    if (!rs.wasNull())
                    {
                        max = v;
                    }
                }
                rs.close();
                return max;
            }
            finally
            {
                st.close();
            }
        }
        catch (SQLException ex)
        {
            throw translate("cannot read subscription ids", ex);
        }
        finally
        {
            close(con);
        }
    }
}
