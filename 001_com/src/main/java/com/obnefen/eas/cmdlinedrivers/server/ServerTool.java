/*
 * Groups the server subcommands by mapping each subcommand word to the class name of the driver
 * that handles it. It also picks a log configuration file, but only for the start subcommand.
 */
package com.obnefen.eas.cmdlinedrivers.server;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;
import com.obnefen.eas.util.Util;

import java.io.File;
import java.util.Map;

public class ServerTool extends ToolGroup {

	protected static final String START_SUB_CMD = "start";
	protected static final String STOP_SUB_CMD = "stop";
	protected static final String CREATE_SUB_CMD = "create";
	protected static final String REMOVE_SUB_CMD = "remove";
	protected static final String EXPORT_SUB_CMD = "export";
	protected static final String IMPORT_SUB_CMD = "import";
	protected static final String VERSION_SUB_CMD = "version";

	/**
	 * Adds six word-to-class-name pairs. The values are plain strings, so renaming a driver class
	 * needs a manual update here.
	 */
	protected void addSubCommands(Map sCmd) {
		sCmd.put(START_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.server.StartServerTool");
		sCmd.put(STOP_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.server.StopServerTool");
		sCmd.put(CREATE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.server.CreateServerTool");
		sCmd.put(REMOVE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.server.RemoveServerTool");
		sCmd.put(EXPORT_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.server.ExportServerTool");
		sCmd.put(IMPORT_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.server.ImportServerTool");
	}

	/**
	 * Returns a path only when the first argument is start, built as domain dir, config, server
	 * name, then log4j-server.xml. For domain /srv/d1 and server s1 on Unix this gives
	 * /srv/d1/config/s1/log4j-server.xml. Null, empty or any other subcommand returns null.
	 */
	public String getLogFile(String[] args) {
		if (args == null || args.length == 0) {
			return null;
		}
		
		if (START_SUB_CMD.equals(args[0])) {
			StringBuffer file = new StringBuffer();
			file.append(Util.getDomainDir().getAbsolutePath()).append(File.separator).append("config").append(File.separator);
			file.append(Util.getServerName());
			file.append(File.separator).append("log4j-server.xml");
			return file.toString();
		} else {
			return null;
		}

	}
}
