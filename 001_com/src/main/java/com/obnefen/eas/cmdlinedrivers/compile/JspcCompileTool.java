package com.obnefen.eas.cmdlinedrivers.compile;

import com.obnefen.eas.api.l.T;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

/**
 * Command-line driver that fills a JSP compile command from options and a single input-file
 * argument. The command object is obtained once at construction and then mutated by each parse
 * step.
 */
public class JspcCompileTool extends d
//========================================================================
{
    //---------------------------------------------------------------------
    //  Section: Protected Fields
    //---------------------------------------------------------------------

    /** The JSP compile command configured by this tool. */
    protected T jspcCommand;

    //---------------------------------------------------------------------
    //  Section: Constructor
    //---------------------------------------------------------------------

    /**
     * Default constructor
     */
    public JspcCompileTool()
    //---------------------------------------------------------------------
    {
        // The looked-up command is cast to T without a check, so a lookup returning another type
        // fails here with a ClassCastException at construction time.
        this.jspcCommand =
                (T) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.JspcCommand");
    }

    //---------------------------------------------------------------------
    //  Section: d Methods To Implement
    //---------------------------------------------------------------------

    /**
     * Override to return the command-line command to use.
     * @return The base command-line command to use for this tool.
     */
    protected b getManagementCommand()
    //--------------------------------
    {
        return this.jspcCommand;
    }

    /**
     * Override: Define the options for this tool.
     */
    protected void defineOptions()
    //---------------------------
    {
    // The second g argument is 1 for options that take a value and 0 for flags. The short letter
    // must match a case in parseOptions or the option is accepted but silently ignored.
    this.addOption(new ConfigOption("war", 1, 'w', "<war-dir>|<war-file>", null));
    this.addOption(new ConfigOption("pipe", 0, 'p', null, null));
    this.addOption(new ConfigOption("stage", 1, 's', "java|xml|class", null));
    this.addOption(new ConfigOption("classpath", 1, 'c', "<class-path>", null));
    this.addOption(new ConfigOption("output", 1, 'o', "<file-name>", null));
    this.addOption(new ConfigOption("inputtype", 1, 'i', "xml|jsp", null));
    }

    /**
     * Override: Define the arguments for this tool.
     */
    protected void defineArguments()
    //-------------------------------
    {
        // Exactly one positional argument is expected, and parseArguments reads it as args[0].
        this.addArgument(new i("inputfile"));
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
        // Options are first narrowed by getOptions before the getopt parser sees them. The name
        // "jspc" is only the program name the parser reports.
        args = getOptions(args);
        getopt = new OptionParser("jspc", args,
                          this.getShortOptionString(), this.getOptions());
        // The opt variable is never read. The loop ends when getopt returns -1 after the last
        // option.
        for (int opt = 0, optval = getopt.getopt();
             optval != -1; optval = getopt.getopt())
        {
            // Letters with no matching case, including parser error codes, fall through without
            // effect. A repeated option overwrites the value set by the earlier one.
            switch (optval)
            {
                case 'w':
                    this.jspcCommand.setWARRoot(getopt.getOptarg());
                    break;
                // Pipe is a flag, so it takes no argument and only ever sets true.
                case 'p':
                    this.jspcCommand.setPipe(true);
                    break;
                case 's':
                    String stage = getopt.getOptarg();
                    this.jspcCommand.setStage(stage);
                    break;
                case 'c':
                    String classpath = getopt.getOptarg();
                    this.jspcCommand.setClasspath(classpath);
                    break;
                case 'o':
                    String outputFile = getopt.getOptarg();
                    this.jspcCommand.setOutputFile(outputFile);
                    break;
                case 'i':
                    String inputType = getopt.getOptarg();
                    this.jspcCommand.setInputType(inputType);
                    break;
            }
        }
    }

    /**
     * Override: Handle any arguments specific to this tool.
     *
     * @param args The command-line arguments to parse and use.
     */
    protected void parseArguments(String[] args)
    //------------------------------------------
    {
        // This assumes at least one argument. An empty array raises
        // ArrayIndexOutOfBoundsException.
        this.jspcCommand.setInputFile(args[0]);
    }
}
