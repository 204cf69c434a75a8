package com.obnefen.eas.cmdlinedrivers.unfuscate;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for reading obfuscated stack traces:
 * 
 * <dl>
 *   <dt>file</dt>
 * </dl>
 */
public class UnfuscateTool extends ToolGroup {

    // Commands
    protected static final String FILE_SUB_CMD = "file";

    protected void addSubCommands(Map registry) {
        registry.put(FILE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.unfuscate.FileUnfuscateTool");
    }
}
