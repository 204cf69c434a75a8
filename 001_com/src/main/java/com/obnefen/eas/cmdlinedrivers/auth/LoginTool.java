/*
 * Command-line driver for logging in: getManagementCommand hands back the AuthLoginCommand fetched
 * by class name from ToolCommandRegistry, and the host option is the only option defined.
 */
package com.obnefen.eas.cmdlinedrivers.auth;

import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.i;
import com.obnefen.eas.cmdlinedrivers.d;

public class LoginTool extends d {
	protected i authLoginCommand 
		= (i)com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand(
					"com.obnefen.eas.api.tools.AuthLoginCommand");

 	protected b getManagementCommand() {
		return authLoginCommand;
	}

 	protected void defineOptions() {
		addHostOption();
 	}
}
