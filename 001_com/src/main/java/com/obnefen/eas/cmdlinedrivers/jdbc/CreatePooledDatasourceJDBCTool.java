/*
 * Fills a pooled JDBC data source creation command from command-line input. The command comes from
 * ToolCommandRegistry when the tool is built and is returned by getManagementCommand. parseOptions
 * sets a description, a test SQL statement and two integer settings, while parseArguments sets the
 * pool's name, its JNDI name and the JNDI name of the data source it wraps.
 */
package com.obnefen.eas.cmdlinedrivers.jdbc;

import com.obnefen.eas.api.l.JDBCCreatePooledDataSourceCommand;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.cmdlinedrivers.AbstractToolCommand;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class CreatePooledDatasourceJDBCTool extends d 
{
	/**
	 * One command object per tool instance; all parsed values are set on it.
	 */
	protected JDBCCreatePooledDataSourceCommand jdbcCreatePooledDataSourceCommand = (JDBCCreatePooledDataSourceCommand) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.JDBCCreatePooledDataSourceCommand");
	
	protected b getManagementCommand() 
	{
		return jdbcCreatePooledDataSourceCommand;
	}
	
	protected void defineOptions() 
	{
		addServerOption();
		addHostOption();
		addOption(new ConfigOption("description",1,'k',"<description>",null));
		addOption(new ConfigOption("testsql",1,'Q',"<test-sql-statement>",null));
		addOption(new ConfigOption("testinterval",1,'I',"<test-sql-interval>",null));
		addOption(new ConfigOption("maxpoolsize",1,'x',"<max-pool-size>",null));
	}
	
	protected void parseOptions(String [] args)
	{
		String [] options = getOptions(args);
		getopt = new OptionParser("createpooleddatasource",options,getShortOptionString(),getOptions());
		int g=0;

		// Each getopt call yields the next option letter, with -1 marking the end.
		int c = getopt.getopt();
		String optarg;

		while (c != -1)
		{
			switch (c)
			{
				case 'k' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jdbcCreatePooledDataSourceCommand.setDescription(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "description" + " - ignoring option");
					break;
				case 'Q' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jdbcCreatePooledDataSourceCommand.setConnectionTestStatement(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "testsql" + " - ignoring option");					
					break;
				case 'I' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						try {
							// The interval must parse as an int: "30" sets 30, while "30s" throws
							// NumberFormatException and only a warning is logged, leaving the
							// interval as it was.
							jdbcCreatePooledDataSourceCommand.setConnectionTestInterval(Integer.parseInt(optarg));
						}catch (NumberFormatException nfe)
						{
							AbstractToolCommand.log.warn("Argument for option -" + "testinterval" + " must be an integer - ignoring option");
						}
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "testinterval" + " - ignoring option");					
					break;
				case 'x' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						try {
							// Same integer rule as the test interval, but the parsed value goes to
							// the int setter for the pool size.
							jdbcCreatePooledDataSourceCommand.setMaxPoolSizeInt(Integer.parseInt(optarg));
						}catch (NumberFormatException nfe)
						{
							AbstractToolCommand.log.warn("Argument for option -" + "maxpoolsize" + " must be an integer - ignoring option");
						}
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "maxpoolsize" + " - ignoring option");					
					break;
				}
			c = getopt.getopt();
		}
	}
	
    protected void defineArguments()
    {
    	addArgument(new i("name"));
    	addArgument(new i("jndiname"));
    	addArgument(new i("datasource-jndiname"));
    }
    
    protected void parseArguments(String [] args)
    {
    	// Positions 0 to 2 match the order of name, jndiname and datasource-jndiname in
    	// defineArguments.
    	jdbcCreatePooledDataSourceCommand.setResourceName(args[0]);
    	jdbcCreatePooledDataSourceCommand.setJndiName(args[1]);
    	jdbcCreatePooledDataSourceCommand.setDataSourceJndiName(args[2]);
    }
}
