/*
 * Registers the single jspc sub-command, mapping it to the class name of the JSP compiler tool in
 * this package.
 */
package com.obnefen.eas.cmdlinedrivers.compile;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for compilers:
 * 
 * <dl>
 *   <dt>jspc</dt>
 * </dl>
 */
public class CompileTool extends ToolGroup {

    // Commands
    protected static final String JSPC_SUB_CMD = "jspc";

    protected void addSubCommands(Map registry) {
        registry.put(JSPC_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.compile.JspcCompileTool");
    }
}
