/*
 * Command-line driver that runs a named class through ClientRunCommand, fetched from
 * ToolCommandRegistry in the constructor, and reports itself as non-public through
 * isPublicCommand. The -e and -a flags switch off exit and allowexit. The first argument is the
 * class name, and the rest become client arguments.
 */
package com.obnefen.eas.cmdlinedrivers.client;

import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.p;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class RunclassClientTool extends d {
    protected p clientRunCommand;
    
    public RunclassClientTool(){
    	// Sets the inherited clientCommand field before the command lookup, as the bundle runner
    	// does.
    	clientCommand=true;
    	clientRunCommand = (p)com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand(
                "com.obnefen.eas.api.tools.ClientRunCommand");
    }
    
    protected b getManagementCommand(){
        return clientRunCommand;
    }
    
    public boolean isPublicCommand(){
    	return false;
    }

    protected void defineOptions() {
 	    addServerOption();
 	    addHostOption();
    
        addOption( new ConfigOption( "noexit",
                0, 'e', null, "Default is exit" ) );
        addOption( new ConfigOption( "noallowexit",
                0, 'a', null, "Default is allowexit" ) );
 	    
	}

	protected void parseOptions(String[] args) {

 		String[] optionArgs=getOptions(args);
 		
 		getopt = new OptionParser("runclient", optionArgs, 
 			getShortOptionString(), getOptions());

		int c = 0;
 		while ((c= getopt.getopt()) != -1) {
 		 	String option = null;

 		 	switch (c) {
            case 'e':
            	// Each occurrence of a flag increments the inherited optionLength counter as well
            	// as setting the command.
            	optionLength++;
            	clientRunCommand.setExit(false);
                 break;
            case 'a':
                optionLength++;
            	clientRunCommand.setAllowexit(false);
                 break;


 		    default:

    		break;
       		}
 		} 
	}
    

	protected void defineArguments() {
	    addArgument(new i("class"));
    }

    protected void parseArguments(String[] arguments) {
        clientRunCommand.setClassName(arguments[0]);
        
        // With more than one argument, everything after the class name is copied, so [Main, a, b]
        // gives client arguments [a, b]; otherwise an empty array is set.
        if(arguments.length>1){
            String[] clientArgs=new String[arguments.length-1];
            System.arraycopy(arguments, 1,clientArgs, 0, arguments.length-1);
            clientRunCommand.setClientArgs(clientArgs);
        }else{
            clientRunCommand.setClientArgs(new String[0]);
        }


        
    }

	
}
