/*
 * Registers the create and remove subcommands for thread pools, mapping each to its handler's
 * fully qualified class name.
 */
package com.obnefen.eas.cmdlinedrivers.threadpool;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for thread pools:
 * 
 * <dl>
 *   <dt>create</dt>
 *   <dt>remove</dt>
 * </dl>
 */
public class ThreadPoolTool extends ToolGroup {

    // Commands
    protected static final String CREATE_SUB_CMD = "create";
    protected static final String REMOVE_SUB_CMD = "remove";

    /**
     * Only class names are stored, as strings that the compiler does not check.
     */
    protected void addSubCommands(Map registry) {
        registry.put(CREATE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.threadpool.CreateThreadPoolTool");
        registry.put(REMOVE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.threadpool.RemoveThreadPoolTool");
    }
}
