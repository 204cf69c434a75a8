/*
 * Registers four JMS subcommands that create queues, topics and the factories for each. Each
 * command word maps to the fully qualified name of its handler class in this package.
 */
package com.obnefen.eas.cmdlinedrivers.jms;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for JMS destinations and connection factories:
 * 
 * <dl>
 *   <dt>createqueue</dt>
 *   <dt>createtopic</dt>
 *   <dt>createqueuefactory</dt>
 *   <dt>createtopicfactory</dt>
 * </dl>
 */
public class JMSTool extends ToolGroup {

    // Commands
    protected static final String CREATEQUEUE_SUB_CMD = "createqueue";
    protected static final String CREATETOPIC_SUB_CMD = "createtopic";
    protected static final String CREATEQUEUEFACTORY_SUB_CMD = "createqueuefactory";
    protected static final String CREATETOPICFACTORY_SUB_CMD = "createtopicfactory";

    /**
     * Each put uses a distinct key, so all four entries remain. The class names are strings and
     * are not checked at compile time, so a typo shows up only when the name is used.
     */
    protected void addSubCommands(Map registry) {
        registry.put(CREATEQUEUE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.jms.CreateQueueJMSTool");
        registry.put(CREATETOPIC_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.jms.CreateTopicJMSTool");
        registry.put(CREATEQUEUEFACTORY_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.jms.CreateQueueFactoryJMSTool");
        registry.put(CREATETOPICFACTORY_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.jms.CreateTopicFactoryJMSTool");
    }
}
