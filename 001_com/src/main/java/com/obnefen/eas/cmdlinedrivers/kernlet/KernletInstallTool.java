/*
 * Command-line driver that fills a kernlet install command with a name, a class name and any
 * number of key=value properties. The constructor fetches the command once from
 * ToolCommandRegistry by its class name. parseOptions and parseArguments then set values on that
 * same instance, and getManagementCommand hands it back. Every -o value is gathered into one
 * Properties object, which is set on the command in a single call after the option loop ends. The
 * reinstall flag is set after the arguments are read, through a protected hook.
 */
package com.obnefen.eas.cmdlinedrivers.kernlet;

import com.obnefen.eas.api.l.U;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.util.Properties;

public class KernletInstallTool extends d 
{

	protected U kernletInstallCommand;
	

	public KernletInstallTool()
	{
		// The registry result is cast to U, so a lookup that yields an object of another type
		// fails here with ClassCastException when the tool is constructed.
		this.kernletInstallCommand = (U) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.KernletInstallCommand");
	}


	@Override
	protected b getManagementCommand() 
	{

		return this.kernletInstallCommand;
		
	}


	@Override
	protected void defineOptions() 
	{

		this.addHostOption();
		this.addServerOption();

		this.addOption(new ConfigOption("property", 1, 'o', "<key=value>", null));		
	}

	@Override
	protected void parseOptions(String[] args) 
	{
		String[] options = this.getOptions(args);

		// initialize getopts
		this.getopt = new OptionParser("install", options, this.getShortOptionString(), this.getOptions());
		
		int c;

		c = this.getopt.getopt();
		
		// A new Properties object is built on each parse, so pairs from an earlier parse are not
		// carried over. With no -o option the command still receives an empty set.
		Properties kernletProperties = new Properties();
		
		while (c != -1) 
		{

			switch (c)
			{

				case 'o':
					String property = this.getopt.getOptarg();

					if (property == null) 
					{
						com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -property - ignoring option");
					}
					else
					{
						// Only a value with exactly one '=' is kept. "a=b" stores a as b. "a=b=c"
						// splits into three parts and "key=" into one part, because String.split
						// drops the trailing empty part; both are logged and skipped. A repeated
						// key keeps its last value.
						String[] split = property.split("=");
						
						if (split.length == 2) 
						{
							kernletProperties.setProperty(split[0], split[1]);
						}
						else
						{
							com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Unable to parse argument for option -property - ignoring option");							
						}
						
					}

					break;
			}

			c = this.getopt.getopt();
		}

		this.kernletInstallCommand.setKernletProperties(kernletProperties);

	}

	@Override
	protected void defineArguments() 
	{
		this.addArgument(new i("name"));
		this.addArgument(new i("classname"));		
	}

	@Override
	protected void parseArguments(String[] arguments) 
	{

		// Index 0 is "name" and index 1 is "classname", in the order declared in defineArguments.
		this.kernletInstallCommand.setKernletName(arguments[0]);
		this.kernletInstallCommand.setKernletClassName(arguments[1]);

		// Runs after the name and class name are set, so a subclass that overrides setReinstall
		// decides the flag last.
		this.setReinstall();
		
	}

	protected void setReinstall() 
	{
		// This class always passes false; only an override of this protected method changes the
		// flag.
		this.kernletInstallCommand.setReinstall(false);
	}

}
