package com.obnefen.eas.cmdlinedrivers.naming;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for the naming service:
 * 
 * <dl>
 *   <dt>list</dt>
 * </dl>
 */
public class NamingTool extends ToolGroup {

    // Commands
    protected static final String LIST_SUB_CMD = "list";

    protected void addSubCommands(Map registry) {
        registry.put(LIST_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.naming.ListTool");
    }
}
