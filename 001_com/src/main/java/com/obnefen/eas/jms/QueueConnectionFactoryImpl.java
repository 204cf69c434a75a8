/*
 * Creates JMS queue connections and supplies the helper class used when an instance is
 * externalised. The no-argument, two-argument and transaction-manager forms, plus createConnection
 * from the generic ConnectionFactory interface, all funnel into the four-argument method. That
 * method builds a JmsQueueConnection and passes it to initConnection with the chosen credentials
 * and a transaction manager that may be null.
 */
package com.obnefen.eas.jms;

import com.obnefen.eas.api.container.ComponentQueueConnectionFactory;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.naming.Referenceable;
import javax.transaction.TransactionManager;

public class QueueConnectionFactoryImpl extends ConnectionFactoryBase 
    implements QueueConnectionFactory, ComponentQueueConnectionFactory, Referenceable 
{
    public QueueConnectionFactoryImpl(String host, String port, String instance)
    {
        super(host, port, instance);
    }         
    
    public QueueConnection createQueueConnection()
            throws JMSException
    {
        return createQueueConnection(defaultUser, defaultPassword, null);
    }
     
    
     
    public QueueConnection createQueueConnection(String name, String passwd)
            throws JMSException
    {
        return createQueueConnection(name, passwd, null);
    }
    
         
    public QueueConnection createQueueConnection(TransactionManager tm)
        throws JMSException
    {
        return createQueueConnection(defaultUser, defaultPassword, tm);
    }
    
    public QueueConnection createQueueConnection(String name, String passwd, TransactionManager tm)
        throws JMSException
    {
        try {
            JmsQueueConnection conn = new JmsQueueConnection();
            // Only a null name selects the default user and password, and any passwd given is then
            // ignored. A non-null name is used with the supplied password even if that password is
            // null.
            if (name == null)
                initConnection(conn, defaultUser, defaultPassword, tm);
            else
                initConnection(conn, name, passwd, tm);
            return conn;
        } catch (RuntimeException ex) {
            log.error("exception creating connection", ex);
            throw ex;
        } catch (JMSException ex) {
            log.error("exception creating connection", ex);
            throw ex;
        } catch (Error err) { // eh, ugly
            log.error("exception creating connection", err);
            throw err;
        } finally {            
            if(log.isDebugEnabled())
            	log.debug("end of createQueueConnection");
        }
    }
     

    // externalization ------------------------------------------------------------

    // this allows an externaliser to safely turn an instance of this class into a QCF
    static Class cachedClass;
	/**
	 * Resolves the helper class by name on first use and caches it in a static field shared by all
	 * instances. A missing class surfaces as NoClassDefFoundError carrying the lookup message.
	 */
	@Override
	Class getFactoryClass() { 
	    if (cachedClass == null) {
			try {
				cachedClass = Class.forName("com.obnefen.eas.jms.QueueConnectionFactoryImplFactoryHelper");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		}
		return cachedClass;
	}
	
    // satisfy ConnectionFactory

	@Override
	public Connection createConnection() throws JMSException {
		// Code that sees only the ConnectionFactory interface still gets a queue connection, with
		// default credentials and no transaction manager.
		return createQueueConnection();
	}

	@Override
	public Connection createConnection(String userName, String password) throws JMSException {
		return createQueueConnection(userName, password);
	}
}
