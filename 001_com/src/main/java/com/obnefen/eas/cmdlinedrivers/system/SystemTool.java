/*
 * Groups the system-container tools under one command by mapping each subcommand word to the fully
 * qualified class name of the tool that handles it.
 */
package com.obnefen.eas.cmdlinedrivers.system;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

public class SystemTool extends ToolGroup
{
  /**
   * These are the subcommand words a user types, and they serve as the keys of the map filled in
   * addSubCommands.
   */
  protected static final String CREATE_SUB_CMD = "create";
  protected static final String REMOVE_SUB_CMD = "remove";
  protected static final String START_SUB_CMD = "start";
  protected static final String STOP_SUB_CMD = "stop";
  protected static final String RESTART_SUB_CMD = "restart";
  protected static final String LIST_SUB_CMD = "list";
  protected static final String SET_REALM_SUB_CMD = "setrealm";
  
  /**
   * Adds seven entries to the caller's map, each keyed by one of the constants above. Each value
   * is a class name string, not an instance, and put replaces any existing entry under the same
   * key. A new subcommand needs both a constant and an entry here.
   */
  protected void addSubCommands(Map map)
  {
    map.put(CREATE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.system.CreateSystemTool");
    map.put(REMOVE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.system.RemoveSystemTool");
    map.put(START_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.system.StartSystemTool");
    map.put(STOP_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.system.StopSystemTool");
    map.put(RESTART_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.system.RestartSystemTool");
    map.put(LIST_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.system.ListSystemTool");
    map.put(SET_REALM_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.system.SetSystemRealmTool");
  }
  
}
