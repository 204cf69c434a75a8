/*
 * Registers the create and remove subcommands for mail configurations, mapping each command word
 * to its handler's fully qualified class name.
 */
package com.obnefen.eas.cmdlinedrivers.mail;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for mail configurations:
 * 
 * <dl>
 *   <dt>createconfiguration</dt>
 *   <dt>removeconfiguration</dt>
 * </dl>
 */
public class MailTool extends ToolGroup {

    // Commands
    protected static final String CREATECONFIGURATION_SUB_CMD = "createconfiguration";
    protected static final String REMOVECONFIGURATION_SUB_CMD = "removeconfiguration";

    /**
     * The class names are plain strings, so the compiler will not catch a typo or a moved class.
     */
    protected void addSubCommands(Map registry) {
        registry.put(CREATECONFIGURATION_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.mail.CreateMailConfigurationTool");
        registry.put(REMOVECONFIGURATION_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.mail.RemoveMailConfigurationTool");
    }
}
