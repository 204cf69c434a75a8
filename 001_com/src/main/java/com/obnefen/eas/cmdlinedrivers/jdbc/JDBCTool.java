/*
 * Registers the two JDBC data source subcommands, one for a plain and one for a pooled data
 * source, mapping each to the fully qualified name of its handler class.
 */
package com.obnefen.eas.cmdlinedrivers.jdbc;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for JDBC data sources:
 * 
 * <dl>
 *   <dt>createdatasource</dt>
 *   <dt>createpooleddatasource</dt>
 * </dl>
 */
public class JDBCTool extends ToolGroup {

    // Commands
    protected static final String CREATEDATASOURCE_SUB_CMD = "createdatasource";
    protected static final String CREATEPOOLEDDATASOURCE_SUB_CMD = "createpooleddatasource";

    /**
     * Keys are the command words; values are class names held as strings that the compiler does
     * not check.
     */
    protected void addSubCommands(Map registry) {
        registry.put(CREATEDATASOURCE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.jdbc.CreateDatasourceJDBCTool");
        registry.put(CREATEPOOLEDDATASOURCE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.jdbc.CreatePooledDatasourceJDBCTool");
    }
}
