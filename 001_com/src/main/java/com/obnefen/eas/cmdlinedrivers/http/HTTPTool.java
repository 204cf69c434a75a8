/*
 * Registers the two HTTP endpoint subcommands, create and remove, mapping each to the fully
 * qualified name of its handler class.
 */
package com.obnefen.eas.cmdlinedrivers.http;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for HTTP endpoints:
 * 
 * <dl>
 *   <dt>createendpoint</dt>
 *   <dt>removeendpoint</dt>
 * </dl>
 */
public class HTTPTool extends ToolGroup {

    // Commands
    protected static final String CREATEENDPOINT_SUB_CMD = "createendpoint";
    protected static final String REMOVEENDPOINT_SUB_CMD = "removeendpoint";

    /**
     * The class names are plain strings, so a moved or renamed handler class must be changed here
     * by hand.
     */
    protected void addSubCommands(Map registry) {
        registry.put(CREATEENDPOINT_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.http.CreateEndpointHTTPTool");
        registry.put(REMOVEENDPOINT_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.http.RemoveEndpointHTTPTool");
    }
}
