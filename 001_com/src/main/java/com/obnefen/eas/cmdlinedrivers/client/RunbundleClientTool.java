/*
 * Command-line driver that runs a client bundle through ClientRunCommand, which it looks up from
 * ToolCommandRegistry in the constructor. parseOptions turns the -x and -a flags into
 * setExit(false) and setAllowexit(false), and wraps the -S and -i values in File objects.
 * parseArguments takes the bundle name and passes any later arguments through as client arguments.
 */
package com.obnefen.eas.cmdlinedrivers.client;

import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.p;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.io.File;

public class RunbundleClientTool extends d {
    protected p clientRunCommand;

    public RunbundleClientTool(){
    	// Marks this tool as a client command in the inherited clientCommand field before the
    	// command lookup.
    	clientCommand=true;
    	clientRunCommand = (p)com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand(
                "com.obnefen.eas.api.tools.ClientRunCommand");
    }
    
    // Empty override: other arguments are not processed here
    protected void processOtherArguments(String[] args){
    	;
    }
    
    protected b getManagementCommand(){
        return clientRunCommand;
    }
    
    protected void defineOptions() {
 	    addServerOption();
 	    addHostOption();

        // The 0 marks a flag that is read without getOptarg; the options added with 1 are read
        // with getOptarg.
        addOption( new ConfigOption( "noexit",
                0, 'x', null, "Default is exit" ) );
        addOption( new ConfigOption( "noallowexit",
                0, 'a', null, "Default is allowexit" ) );
 	    
 	    // Add splash option
 	    addOption(new ConfigOption(
 	    			"splash",
              		1,
              		'S',
              		"<splash-image-file>",
              		null));	
 	    // Add inflatedir option
 	    addOption(new ConfigOption(
 	    			"inflatedir",
              		1,
              		'i',
              		"<inflate-directory>",
              		null));	
	}

	protected void parseOptions(String[] args) {

 		// The result is not used; the full argument array is handed to the option parser
 		getOptions(args);
 		
 		getopt = new OptionParser("runclient", args, 
	 			getShortOptionString(), getOptions());
 		
 		
 		
		int c = 0;
 		while ((c= getopt.getopt()) != -1) {
 		 	String option = null;

 		 	switch (c) {
            case 'x':
            	clientRunCommand.setExit(false);
                 break;
            case 'a':
            	clientRunCommand.setAllowexit(false);
                 break;
            // Check splash option
        	case 'S':
        		option = getopt.getOptarg();
				// The path is wrapped as given; nothing here checks that the file exists.
				clientRunCommand.setSplash(new File(option));
				break;

	    	// Check inflatedir option
	        case 'i':
	        	option = getopt.getOptarg(); 
	       		clientRunCommand.setInflateDir(new File(option));
	       		break;

 		    default:

    		break;
       		}
 		} 
	}
    
    /**
    * Prepare arguments
    */
	protected void defineArguments() {
	    // Add client-bundle argument
	    addArgument(new i("client-bundle"));
    }

    protected void parseArguments(String[] arguments) {
        clientRunCommand.setClientBundle(arguments[0]);
        // A lone bundle name still yields an empty array, so the client arguments are never null.
        // For [app, -v, out] the bundle is app and the client arguments are [-v, out].
        if(arguments.length==1){
            clientRunCommand.setClientArgs(new String[0]);
        }else{
            String[] clientArgs=new String[arguments.length-1];
            System.arraycopy(arguments, 1,clientArgs, 0, arguments.length-1);
            clientRunCommand.setClientArgs(clientArgs);
        }
    }

	
}
