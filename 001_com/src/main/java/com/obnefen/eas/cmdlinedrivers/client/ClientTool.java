/*
 * Registers the application client sub-commands of the command line, mapping each command word to
 * the fully qualified class name of the tool that handles it.
 */
package com.obnefen.eas.cmdlinedrivers.client;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for application clients:
 * 
 * <dl>
 *   <dt>listclients</dt>
 *   <dt>publishmessage</dt>
 *   <dt>runbundle</dt>
 *   <dt>runclass</dt>
 *   <dt>stopclients</dt>
 * </dl>
 */
public class ClientTool extends ToolGroup {

    // Commands
    protected static final String LISTCLIENTS_SUB_CMD = "listclients";
    protected static final String PUBLISHMESSAGE_SUB_CMD = "publishmessage";
    protected static final String RUNBUNDLE_SUB_CMD = "runbundle";
    protected static final String RUNCLASS_SUB_CMD = "runclass";
    protected static final String STOPCLIENTS_SUB_CMD = "stopclients";

    /**
     * Classes are registered by name, and each word is a Map key, so a later put with the same
     * word would replace the earlier entry.
     */
    protected void addSubCommands(Map registry) {
        registry.put(LISTCLIENTS_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.client.ListClientsClientTool");
        registry.put(PUBLISHMESSAGE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.client.PublishMessageClientTool");
        registry.put(RUNBUNDLE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.client.RunbundleClientTool");
        registry.put(RUNCLASS_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.client.RunclassClientTool");
        registry.put(STOPCLIENTS_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.client.StopClientsClientTool");
    }
}
