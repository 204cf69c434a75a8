package com.obnefen.eas.api.container;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.transaction.TransactionManager;

/**
 * A queue connection factory whose connections enlist in the transactions of
 * the given transaction manager.
 */
public interface ComponentQueueConnectionFactory extends QueueConnectionFactory {

	public QueueConnection createQueueConnection(TransactionManager tm) throws JMSException;

	public QueueConnection createQueueConnection(String name, String passwd, TransactionManager tm) throws JMSException;
}
