/*
 * Declares the command-line options and one positional argument for creating an HTTP endpoint, and
 * copies the parsed values onto a command object fetched from ToolCommandRegistry by class name.
 * The constructor fetches that command once, and getManagementCommand returns the same instance.
 * defineOptions and defineArguments declare what the command line may contain. parseOptions walks
 * the options with an OptionParser and calls one setter per recognised letter. parseArguments
 * takes the endpoint name from the first remaining argument, so every setter in this class
 * configures the object that getManagementCommand hands back.
 */
package com.obnefen.eas.cmdlinedrivers.http;

import com.obnefen.eas.api.l.B;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class CreateEndpointHTTPTool  extends d
//========================================================================
{
    //---------------------------------------------------------------------
    //  Section: Protected Fields
    //---------------------------------------------------------------------

    /** The HTTP endpoint create command configured by this tool. */
    protected B httpCreateEndpointCommand;

    //---------------------------------------------------------------------
    //  Section: Constructor
    //---------------------------------------------------------------------

    /**
     * Default constructor
     */
    public CreateEndpointHTTPTool()
    //-----------------------
    {
        // The cast assumes the registry returns a B for this name; any other type throws
        // ClassCastException while the tool is being constructed. A null result casts without
        // error, but the first setter call on it would then throw NullPointerException.
        this.httpCreateEndpointCommand =
                (B) ToolCommandRegistry.getToolCommand(
                        "com.obnefen.eas.api.tools.HTTPCreateEndpointCommand");
    }

    //---------------------------------------------------------------------
    //  Section: Subclass Methods To Implement
    //---------------------------------------------------------------------

    /**
     * Override to return the command-line command to use.
     * @return The base command-line command to use for this tool.
     */
    protected b getManagementCommand()
    //--------------------------------
    {
        // This is the same object that parseOptions and parseArguments configure, so values set
        // there are visible to whatever uses the returned command.
        return this.httpCreateEndpointCommand;
    }

    /**
     * Override: Define the options for this tool.
     */
    protected void defineOptions()
    //---------------------------
    {
        // The server and host options are registered before the tool-specific ones below, and no
        // case in parseOptions reads them.
        this.addServerOption();
        this.addHostOption();
        // Options that take a value pass 1 and a placeholder such as <description>; the flag
        // options pass 0 and a null placeholder. Each single-character letter must match a case in
        // parseOptions, here 'k' for description.
        this.addOption(new ConfigOption("description", 1, 'k',
                                          "<description>", null));
        // These three flags change defaults rather than set values: -U turns HTTP off, -P turns
        // HTTPS off and -o turns AJP on, as the last argument of each notes.
        this.addOption(new ConfigOption("disablehttp", 0, 'U', null,
                                          "HTTP support is enabled by default"));
        this.addOption(new ConfigOption("disablehttps", 0, 'P', null,
                                          "HTTPS support is enabled by default"));
        this.addOption(new ConfigOption("enableajp", 0, 'o',
                                          null, "AJP support is disabled by default"));
        this.addOption(new ConfigOption("virtualhost", 1, 'v',
                                          "<virtual-host-name>", null));
        this.addOption(new ConfigOption("defaulthost", 1, 'q',
                                          "<default-host-name>", null));
        // Ports and backlogs are registered as plain string-valued options; they are passed to the
        // command as strings.
        this.addOption(new ConfigOption("httpport", 1, 't', "<http-port>", null));
        this.addOption(new ConfigOption("httpbacklog", 1, 'b', "<http-backlog>", null));
        this.addOption(new ConfigOption("httpsport", 1, 'T', "<https-port>", null));
        this.addOption(new ConfigOption("httpsbacklog", 1, 'B', "<https-backlog>", null));
        // The truststore and keystore names are forwarded unchanged, and no file check is made
        // here.
        this.addOption(new ConfigOption("truststore", 1, 'S', "<truststore>", null));
        this.addOption(new ConfigOption("keystore", 1, 'K', "<keystore>", null));
        this.addOption(new ConfigOption("sslprotocol", 1, 'r', "<sslprotocol>", null));
    }

    /**
     * Override: Handle setting values on the management command from
     * command-line options.
     *
     * @param args The command-line options to parse and use.
     */
    protected void parseOptions(String[] args)
    //----------------------------------------
    {
        // The parser is built from the reduced args together with the tool's short option string
        // and option list. A letter accepted by the parser but absent from the switch matches no
        // case and is silently ignored, because the switch has no default branch.
        args = getOptions(args);
        getopt = new OptionParser("createendpoint", args,
                          this.getShortOptionString(), this.getOptions());
        // The variable opt is never read. The loop advances only by calling getopt() again and
        // ends when it returns -1.
        for (int opt = 0, optval = getopt.getopt();
             optval != -1; optval = getopt.getopt())
        {
            switch (optval)
            {
                // Each valued case follows the same pattern: read getOptarg(), and if it is null,
                // log a warning through AbstractToolCommand.log and leave that setting untouched
                // instead of aborting the run.
                case 'k':
                    String description = getopt.getOptarg();
                    if (description == null)
                    {
                        com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -description -"
                                + " ignoring option");
                    } else
                    {
                        this.httpCreateEndpointCommand.setDescription(description);
                    }
                    break;
                // Flags never consult getOptarg(), so there is nothing to be missing. Giving -U
                // twice calls setHttpEnabled(false) twice, with the same result as giving it once.
                case 'U':
                    this.httpCreateEndpointCommand.setHttpEnabled(false);
                    break;
                case 'P':
                    this.httpCreateEndpointCommand.setHttpsEnabled(false);
                    break;
                case 'o':
                    this.httpCreateEndpointCommand.setAjpEnabled(true);
                    break;
                // Each occurrence of a valued option calls its setter again in command-line order.
                // For example, -v a -v b calls setVirtualHost("a") and then setVirtualHost("b").
                case 'v':
                    String virtualHost = getopt.getOptarg();
                    if (virtualHost == null)
                    {
                        com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -virtualhost -"
                                + " ignoring option");
                    } else
                    {
                        this.httpCreateEndpointCommand.setVirtualHost(virtualHost);
                    }
                    break;
                case 'q':
                    String defaultHost = getopt.getOptarg();
                    if (defaultHost == null)
                    {
                        com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -defaulthost -"
                                + " ignoring option");
                    } else
                    {
                        this.httpCreateEndpointCommand.setDefaultHost(defaultHost);
                    }
                    break;
                // No numeric parsing or range check happens here, so an argument such as "abc"
                // reaches setHttpPort exactly as typed.
                case 't':
                    String httpPort = getopt.getOptarg();
                    if (httpPort == null)
                    {
                        com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -httpport -"
                                + " ignoring option");
                    } else
                    {
                        this.httpCreateEndpointCommand.setHttpPort(httpPort);
                    }
                    break;
                case 'b':
                    String httpBacklog = getopt.getOptarg();
                    if (httpBacklog == null)
                    {
                        com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -httpbacklog -"
                                + " ignoring option");
                    } else
                    {
                        this.httpCreateEndpointCommand.setHttpBacklog(httpBacklog);
                    }
                    break;
                // An uppercase T selects the HTTPS port and a lowercase t selects the HTTP port,
                // so the letter's case alone decides which setter runs. The same holds for B and b
                // with the backlogs.
                case 'T':
                    String httpsPort = getopt.getOptarg();
                    if (httpsPort == null)
                    {
                        com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -httpsport -"
                                + " ignoring option");
                    } else
                    {
                        this.httpCreateEndpointCommand.setHttpsPort(httpsPort);
                    }
                    break;
                case 'B':
                    String httpsBacklog = getopt.getOptarg();
                    if (httpsBacklog == null)
                    {
                        com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -httpsbacklog -"
                                + " ignoring option");
                    } else
                    {
                        this.httpCreateEndpointCommand.setHttpsBacklog(httpsBacklog);
                    }
                    break;
                case 'S':
                    String truststore = getopt.getOptarg();
                    if (truststore == null)
                    {
                        com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -truststore -"
                                + " ignoring option");
                    } else
                    {
                        this.httpCreateEndpointCommand.setTruststoreName(truststore);
                    }
                    break;
                case 'K':
                    String keystore = getopt.getOptarg();
                    if (keystore == null)
                    {
                        com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -keystore -"
                                + " ignoring option");
                    } else
                    {
                        this.httpCreateEndpointCommand.setKeystoreName(keystore);
                    }
                    break;
                // The SSL protocol uses 'r', not 's', so the case letter and the letter given to
                // its ConfigOption in defineOptions must be kept in step.
                case 'r':
                    String sslProtocol = getopt.getOptarg();
                    if (sslProtocol == null)
                    {
                        com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -sslprotocol -"
                                + " ignoring option");
                    } else
                    {
                        this.httpCreateEndpointCommand.setSslProtocol(sslProtocol);
                    }
                    break;
            }
        }
    }

    /**
     * Override: Define the arguments for this tool.
     */
    protected void defineArguments()
    //-------------------------------
    {
        // This is the only positional argument, which parseArguments reads as args[0].
        this.addArgument(new i("name"));
    }

    /**
     * Override: Handle any arguments specific to this tool.
     *
     * @param args The command-line arguments to parse and use.
     */
    protected void parseArguments(String[] args)
    //------------------------------------------
    {
        // No length check is made in this method, so an empty array would throw
        // ArrayIndexOutOfBoundsException. Any extra arguments after the first are ignored.
        this.httpCreateEndpointCommand.setName(args[0]);
    }
}
