package com.obnefen.eas.api.container;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.transaction.TransactionManager;

/**
 * A topic connection factory whose connections enlist in the transactions of
 * the given transaction manager.
 */
public interface ComponentTopicConnectionFactory extends TopicConnectionFactory {

	public TopicConnection createTopicConnection(TransactionManager tm) throws JMSException;

	public TopicConnection createTopicConnection(String name, String passwd, TransactionManager tm) throws JMSException;
}
