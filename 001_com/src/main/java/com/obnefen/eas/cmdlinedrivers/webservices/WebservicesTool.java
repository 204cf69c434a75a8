/*
 * Registers five web service subcommands (wsdl2java, createwsdl, createservice, createclient and
 * asservice), mapping each command word to the fully qualified name of its handler class.
 */
package com.obnefen.eas.cmdlinedrivers.webservices;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for web services:
 * 
 * <dl>
 *   <dt>wsdl2java</dt>
 *   <dt>createwsdl</dt>
 *   <dt>createservice</dt>
 *   <dt>createclient</dt>
 *   <dt>asservice</dt>
 * </dl>
 */
public class WebservicesTool extends ToolGroup {

    // Commands
    protected static final String WSDL2JAVA_SUB_CMD = "wsdl2java";
    protected static final String CREATEWSDL_SUB_CMD = "createwsdl";
    protected static final String CREATESERVICE_SUB_CMD = "createservice";
    protected static final String CREATECLIENT_SUB_CMD = "createclient";
    protected static final String ASSERVICE_SUB_CMD = "asservice";

    /**
     * The values are strings naming classes, so the compiler does not check them. The keys are all
     * lowercase, while the class names keep mixed case such as WSDL2Java.
     */
    protected void addSubCommands(Map registry) {
        registry.put(WSDL2JAVA_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.webservices.WebservicesWSDL2JavaTool");
        registry.put(CREATEWSDL_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.webservices.WebservicesCreateWSDLTool");
        registry.put(CREATESERVICE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.webservices.WebservicesCreateServiceTool");
        registry.put(CREATECLIENT_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.webservices.WebservicesCreateClientTool");
        registry.put(ASSERVICE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.webservices.WebservicesAsServiceTool");
    }
}
