package com.obnefen.eas.cmdlinedrivers.management;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for the management client:
 * 
 * <dl>
 *   <dt>client</dt>
 * </dl>
 */
public class ManagementTool extends ToolGroup {

    // Commands
    protected static final String CLIENT_SUB_CMD = "client";

    protected void addSubCommands(Map registry) {
        registry.put(CLIENT_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.management.ClientManagementTool");
    }
}
