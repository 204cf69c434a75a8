/*
 * Maps each of five domain subcommand words (create, wizard, export, import, remove) to the fully
 * qualified name of the class that handles it. It fills the map passed to addSubCommands.
 */
package com.obnefen.eas.cmdlinedrivers.domain;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for domains:
 * 
 * <dl>
 *   <dt>create</dt>
 *   <dt>wizard</dt>
 *   <dt>export</dt>
 *   <dt>import</dt>
 *   <dt>remove</dt>
 * </dl>
 */
public class DomainTool extends ToolGroup {

    // Commands
    protected static final String CREATE_SUB_CMD = "create";
    protected static final String WIZARD_SUB_CMD = "wizard";
    protected static final String EXPORT_SUB_CMD = "export";
    protected static final String IMPORT_SUB_CMD = "import";
    protected static final String REMOVE_SUB_CMD = "remove";

    /**
     * The handler classes appear here only as strings, so the compiler does not check them, and
     * renaming or moving one means changing its string too. A put with a key already in the map
     * replaces that key's earlier entry.
     */
    protected void addSubCommands(Map registry) {
        registry.put(CREATE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.domain.CreateDomainTool");
        registry.put(WIZARD_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.domain.DomainWizardTool");
        registry.put(EXPORT_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.domain.ExportDomainTool");
        registry.put(IMPORT_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.domain.ImportDomainTool");
        registry.put(REMOVE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.domain.RemoveDomainTool");
    }
}
