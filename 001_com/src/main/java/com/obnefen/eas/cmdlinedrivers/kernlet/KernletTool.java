/*
 * Registers the install, list and uninstall subcommands for kernlets, mapping each to the fully
 * qualified name of its handler class.
 */
package com.obnefen.eas.cmdlinedrivers.kernlet;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for kernlets of a server:
 * 
 * <dl>
 *   <dt>install</dt>
 *   <dt>list</dt>
 *   <dt>uninstall</dt>
 * </dl>
 */
public class KernletTool extends ToolGroup {

    // Commands
    protected static final String INSTALL_SUB_CMD = "install";
    protected static final String LIST_SUB_CMD = "list";
    protected static final String UNINSTALL_SUB_CMD = "uninstall";

    /**
     * The handler classes are named only as strings here, so a renamed or moved class must be
     * updated in this map as well.
     */
    protected void addSubCommands(Map registry) {
        registry.put(INSTALL_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.kernlet.KernletInstallTool");
        registry.put(LIST_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.kernlet.KernletListTool");
        registry.put(UNINSTALL_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.kernlet.KernletUninstallTool");
    }
}
