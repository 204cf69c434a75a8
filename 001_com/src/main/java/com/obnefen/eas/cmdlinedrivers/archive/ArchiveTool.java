/*
 * Command group for archive operations. It only fills the registry that ToolGroup consults,
 * mapping each sub-command word to a class name that is loaded by reflection when that word
 * follows the group name.
 */
package com.obnefen.eas.cmdlinedrivers.archive;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for the archive related sub-commands:
 * 
 * <dl>
 *   <dt>bundle</dt>
 *   <dt>deploy</dt>
 *   <dt>clusterdeploy</dt>
 *   <dt>undeploy</dt>
 *   <dt>convert</dt>
 *   <dt>export</dt>
 * </dl>
 */
public class ArchiveTool extends ToolGroup {

    // Commands
    protected static final String BUNDLE_SUB_CMD = "bundle";
    protected static final String DEPLOY_SUB_CMD = "deploy";
    protected static final String CLUSTERDEPLOY_SUB_CMD = "clusterdeploy"; 
    protected static final String UNDEPLOY_SUB_CMD ="undeploy";
    protected static final String CONVERT_SUB_CMD ="convert";
    protected static final String EXPORT_SUB_CMD = "export";
    
    
    /**
     * ToolGroup.execute calls this before any argument parsing. Each value must be a fully
     * qualified class name with a no-argument constructor, because lookup uses Class.forName and
     * newInstance. A new instance is built on every lookup. A name that cannot be loaded makes
     * parseArguments report the word as an unknown subcommand.
     */
    protected void addSubCommands(Map registry) {
        registry.put(BUNDLE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.archive.BundleArchiveTool");
        registry.put(DEPLOY_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.archive.DeployArchiveTool");
        registry.put(CLUSTERDEPLOY_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.archive.ClusterDeployArchiveTool");
        registry.put(UNDEPLOY_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.archive.UndeployArchiveTool");
        registry.put(CONVERT_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.archive.ConvertArchiveTool");
        registry.put(EXPORT_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.archive.ExportArchiveTool");
   }
}
