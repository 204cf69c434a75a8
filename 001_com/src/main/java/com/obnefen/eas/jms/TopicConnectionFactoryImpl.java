/*
 * Creates JMS topic connections and names the helper class used to externalise an instance. The
 * convenience overloads and the generic createConnection methods all reach the four-argument
 * createTopicConnection. That method builds a TopicConnectionImpl and initialises it through the
 * base class with the chosen credentials and an optional transaction manager.
 */
package com.obnefen.eas.jms;

import com.obnefen.eas.api.container.ComponentTopicConnectionFactory;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.Referenceable;
import javax.transaction.TransactionManager;

public class TopicConnectionFactoryImpl extends ConnectionFactoryBase 
    implements TopicConnectionFactory, ComponentTopicConnectionFactory, Referenceable 
{
    public TopicConnectionFactoryImpl(String host, String port, String instance)
    {
        super(host, port, instance);
    }         
    
    public TopicConnection createTopicConnection()
            throws JMSException
    {
        return createTopicConnection(defaultUser, defaultPassword, null);
    }
         
    public TopicConnection createTopicConnection(String name, String passwd)
            throws JMSException
    {
        return createTopicConnection(name, passwd, null);
    }
    
     
    
    public TopicConnection createTopicConnection(TransactionManager tm)
        throws JMSException
    {
        return createTopicConnection(defaultUser, defaultPassword, tm);
    }
    
    
    public TopicConnection createTopicConnection(String name, String passwd, TransactionManager tm)
        throws JMSException
    {
        try {
            TopicConnectionImpl conn = new TopicConnectionImpl();
            // A null user name switches to the default user and password, discarding any passwd
            // argument. A non-null name keeps the supplied password, even a null one.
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
            	log.debug("end of createTopicConnection");
        }
    }
     

    // externalization ------------------------------------------------------------

    // this allows an externaliser to safely turn an instance of this class into a TCF
    static Class cachedClass;
	/**
	 * Class.forName runs only until the first successful lookup, and the result is cached in a
	 * static field shared by all instances. A missing class is rethrown as NoClassDefFoundError
	 * with the lookup message.
	 */
	@Override
	Class getFactoryClass() { 
	    if (cachedClass == null) {
			try {
				cachedClass = Class.forName("com.obnefen.eas.jms.TopicConnectionFactoryImplFactoryHelper");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		}
		return cachedClass;
	}

    // satisfy ConnectionFactory

	@Override
	public Connection createConnection() throws JMSException {
		// Through the plain ConnectionFactory interface this yields a topic connection with
		// default credentials and no transaction manager.
		return createTopicConnection();
	}

	@Override
	public Connection createConnection(String userName, String password) throws JMSException {
		return createTopicConnection(userName, password);
	}
}
