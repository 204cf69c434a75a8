/*
 * Turns a command line into settings for a JDBC data source creation command. The command object
 * is fetched from ToolCommandRegistry by class name when the tool is created, and
 * getManagementCommand hands out that same object. defineOptions registers the optional flags and
 * defineArguments the five positional values. parseOptions walks the flags with OptionParser and
 * calls one setter per recognised letter, collecting every -o pair into a Properties object.
 * parseArguments copies the positional values by index.
 */
package com.obnefen.eas.cmdlinedrivers.jdbc;

import com.obnefen.eas.api.l.J;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.cmdlinedrivers.AbstractToolCommand;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.util.Properties;

public class CreateDatasourceJDBCTool extends d 
{
	/**
	 * Looked up once per tool instance and cast to J; every option and argument parsed below is
	 * written onto this one object.
	 */
	protected J jdbcCreateDataSourceCommand = 
		(J) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.JDBCCreateDataSourceCommand");
	
	protected b getManagementCommand() 
	{
		return jdbcCreateDataSourceCommand;
	}
	/**
	 * The short letters given here (k, U, P, o, c, n, t, v) are the ones parseOptions switches on,
	 * so a new option needs both a ConfigOption and a case.
	 */
	protected void defineOptions() 
	{
		addServerOption();
		addHostOption();
		addOption(new ConfigOption("description",1,'k',"<description>",null));
		addOption(new ConfigOption("dbusername",1,'U',"<database-username>",null));
		addOption(new ConfigOption("dbpassword",1,'P',"<database-password>",null));
		addOption(new ConfigOption("property",1,'o',"<key=value>",null));
		addOption(new ConfigOption("preparedstatementcachesize",1,'c',"<max size of preparedstatement cache>",null));
		addOption(new ConfigOption("maxconnections",1,'n',"<max pool size>",null));
		addOption(new ConfigOption("idletimeout",1,'t',"<connection idle timeout>",null));
		addOption(new ConfigOption("timetolive",1,'v',"<connection keep alive time>",null));
	}
	
	protected void parseOptions(String [] args)
	{
		String [] options = getOptions(args);
		getopt = new OptionParser("createdatasource",options,getShortOptionString(),getOptions());
		int g=0;

		// getopt returns one option letter per call and -1 when no options remain, which ends the
		// loop.
		int c = getopt.getopt();
		String optarg = null;
		// Collects all -o pairs across the whole loop, so repeated -o flags add up; a repeated key
		// keeps the value seen last, since setProperty replaces it.
		Properties p = new Properties();

		while (c != -1)
		{
			switch (c)
			{
				case 'k' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jdbcCreateDataSourceCommand.setDescription(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "description" + " - ignoring option");
					break;
				case 'U' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jdbcCreateDataSourceCommand.setDatabaseUsername(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "dbusername" + " - ignoring option");
					break;
				case 'P' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jdbcCreateDataSourceCommand.setDatabasePassword(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "dbpassword" + " - ignoring option");
					break;
				case 'o' : // key=value
					optarg = getopt.getOptarg();
					if (optarg != null)
					{
						// Only an exact key and value pair is kept: "user=admin" splits to two
						// parts and is stored, "a=b=c" gives three parts and "key=" gives one
						// (String.split drops trailing empty strings), and both are ignored with a
						// warning.
						String[] args2 = optarg.split("=");
						if (args2.length == 2)
							p.setProperty(args2[0], args2[1]);
						else
							AbstractToolCommand.log.warn("Unable to parse argument for option -" + "property" + " - ignoring option");						
					}
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "property" + " - ignoring option");
					break;
				case 'c' :
					optarg = getopt.getOptarg();
					// The cache size, pool size, timeout and time-to-live values are passed on as
					// raw strings; no numeric check is made at this point.
					if (optarg != null)
						jdbcCreateDataSourceCommand.setPreparedStatementCacheSize(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "preparedstatementcachesize" + " - ignoring option");
					break;
				case 'n' :
					optarg = getopt.getOptarg();					
					if (optarg != null)
						jdbcCreateDataSourceCommand.setMaxConnections(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "maxconnections" + " - ignoring option");
					break;
				case 't' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jdbcCreateDataSourceCommand.setIdleTimeout(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "idletimeout" + " - ignoring option");
					break;
				case 'v':
					optarg = getopt.getOptarg();					
					if (optarg != null)
						jdbcCreateDataSourceCommand.setTimeToLive(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "timetolive" + " - ignoring option");
					break;
			}
			c = getopt.getopt();
		}
		// Runs even when no -o was given, so the command then receives an empty Properties rather
		// than keeping any earlier value.
		jdbcCreateDataSourceCommand.setDriverProperties(p);
	}
	
    protected void defineArguments()
    {
    	addArgument(new i("name"));
    	addArgument(new i("jndi-name"));
    	addArgument(new i("driverclass"));
    	addArgument(new i("CMPtypemapping"));
    	addArgument(new i("connectionUrl"));
    }
    
    protected void parseArguments(String [] args)
    {
    	// Indexes 0 to 4 follow the order in which defineArguments registers name, jndi-name,
    	// driverclass, CMPtypemapping and connectionUrl; reordering one list means reordering the
    	// other.
    	jdbcCreateDataSourceCommand.setResourceName(args[0]);
    	jdbcCreateDataSourceCommand.setJndiName(args[1]);
    	jdbcCreateDataSourceCommand.setDriverClassname(args[2]);
    	jdbcCreateDataSourceCommand.setCmpTypeMapping(args[3]);
    	jdbcCreateDataSourceCommand.setConnectUrl(args[4]);
    }
}
