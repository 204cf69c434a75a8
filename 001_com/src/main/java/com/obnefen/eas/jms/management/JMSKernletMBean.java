package com.obnefen.eas.jms.management;

/**
 * Management view of the JMS kernlet: creating and removing destinations and connection factories
 * in the naming service. Options are given as "key=value;key=value".
 */
public interface JMSKernletMBean
{
    public void createTopic(String name, String userSpec) throws Exception;

    public void createQueue(String name, String userSpec) throws Exception;

    public void removeDestination(String name) throws Exception;

    public void createTopicConnectionFactory(String name, String userSpec) throws Exception;

    public void createQueueConnectionFactory(String name, String userSpec) throws Exception;

    public void removeConnectionFactory(String name) throws Exception;

    public void initializeDatabase() throws Exception;

    public void setDestinationMO(String configName, JMSDestinationMO mo);

    public JMSDestinationMO getDestinationMO(String configName);
}
