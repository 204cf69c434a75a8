/*
 * Command-line driver for logging out: getManagementCommand hands back the AuthLogoutCommand
 * fetched by class name from ToolCommandRegistry, and the host option is the only option defined.
 */
package com.obnefen.eas.cmdlinedrivers.auth;

import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.j;
import com.obnefen.eas.cmdlinedrivers.d;

public class LogoutTool extends d {
	protected j authLogoutCommand 
		= (j)com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand(
					"com.obnefen.eas.api.tools.AuthLogoutCommand");

 	protected b getManagementCommand(){
		return authLogoutCommand;
	}

 	protected void defineOptions() {
		addHostOption();
    	}
}
