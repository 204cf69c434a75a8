/*
 * Registers the create, list and remove cluster sub-commands, mapping each command word to the
 * class name of its tool in this package.
 */
package com.obnefen.eas.cmdlinedrivers.cluster;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for clusters of the domain:
 * 
 * <dl>
 *   <dt>create</dt>
 *   <dt>list</dt>
 *   <dt>remove</dt>
 * </dl>
 */
public class ClusterTool extends ToolGroup {

    // Commands
    protected static final String CREATE_SUB_CMD = "create";
    protected static final String LIST_SUB_CMD = "list";
    protected static final String REMOVE_SUB_CMD = "remove";

    /**
     * The map keys are the constants above, so renaming a constant renames the typed command.
     */
    protected void addSubCommands(Map registry) {
        registry.put(CREATE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.cluster.CreateClusterTool");
        registry.put(LIST_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.cluster.ListClusterTool");
        registry.put(REMOVE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.cluster.RemoveClusterTool");
    }
}
