package com.obnefen.eas.cmdlinedrivers.auth;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for authentication of the command line against a server:
 * 
 * <dl>
 *   <dt>login</dt>
 *   <dt>logout</dt>
 * </dl>
 */
public class AuthTool extends ToolGroup {

    // Commands
    protected static final String LOGIN_SUB_CMD = "login";
    protected static final String LOGOUT_SUB_CMD = "logout";

    protected void addSubCommands(Map registry) {
        registry.put(LOGIN_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.auth.LoginTool");
        registry.put(LOGOUT_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.auth.LogoutTool");
    }
}
