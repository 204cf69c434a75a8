package com.obnefen.eas.cmdlinedrivers;

import com.obnefen.eas.util.h;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;

/**
 * Abstract class to model common settings for command groups, e.g., <code>deploy config ...</code>. 
 * Subclasses need to override the method {@link #addSubCommands(Map)}. They may optionally 
 * override the methods:
 * <ul>
 * <li>{@link #getSubcommands()}</li>
 * <li>{@link #getSyntax()}</li>
 * </ul>
 *
 */
public abstract class ToolGroup extends AbstractToolCommand {

    /** Map of sub-command names to the class names of the sub-commands for this group. */
    protected Map subCommandMap;

    /**
     * Set by parseArguments; executeCommand dereferences it, so it must be non-null by then or a
     * NullPointerException follows.
     */
    protected h subCmd;
    protected String subCmdName;
    /**
     * The command line minus the sub-command name; for "deploy sys app.ear" this is {"sys",
     * "app.ear"}.
     */
    protected String[] toolArgs;

    /**
     * New line
     */
    static String newline = System.getProperty("line.separator");

    public ToolGroup() {
        // Starts empty and is filled only when execute runs addSubCommands, so lookups before that
        // find nothing.
        subCommandMap = new HashMap();
    }

    /** 
     * Returns the management command of this tool. By default, this method returns <code>null</code>
     * which indicates that this command is a group command.
     *
     * @return The management command of this tool. 
     */
    protected com.obnefen.eas.api.l.b getManagementCommand() {
        return null;
    }

    /** 
     * Returns the tool synopsis which is printed to the console. 
     *
     * @return The tool synopsis
     */
    public String getSynopsis() {
        StringBuffer synopsis = new StringBuffer();
        synopsis.append("Usage:").append(newline);
        String[] cmds = getSubcommands();
        for (int i = 0; i < cmds.length; i++) {
            // A name whose class cannot be loaded yields null here, and the next line would then
            // throw a NullPointerException.
            d subCommand = 
                (d) getToolSubCommand(subCommandMap, cmds[i], this/*parent group*/);

            // Only public sub-commands are listed; their options and arguments are defined first
            // so the syntax text is complete.
            if (subCommand.isPublicCommand()) {
                subCommand.defineGlobalOptions();
                subCommand.defineOptions();
                subCommand.defineArguments();
                synopsis.append("  ").append(subCommand.getSyntax()).append(newline);
            }
        }
        return synopsis.toString();
    }

    /**
     * Returns alle the sub commands for this group.
     * 
     * @return An array of all sub-commands.
     */
    protected String[] getSubcommands() {
        // Sorted without regard to case so the usage listing is stable: "Deploy", "bundle" becomes
        // "bundle", "Deploy".
        String[] cmds = (String[]) subCommandMap.keySet().toArray(new String[0]);
        Arrays.sort(cmds,
                        new Comparator() {
                            public int compare(Object o1, Object o2) {
                                return ((String) o1).compareToIgnoreCase((String) o2);
                            }
                        });
        return cmds;
    }

    /** 
     * Returns the tool syntax that is printed to the console. This implementation returns the
     * empty string. Override this method if a custom syntax is needed.
     *
     * @return The tool syntax. 
     */
    public String getSyntax() {
        return "";
    }

    /**
     * Any failure, including a name missing from the registry or a class that is not a ToolGroup,
     * is reported as an unrecognized command.
     */
    public static h getToolGroupCommand(Map registry, String name) throws IllegalArgumentException {
        String commandClassName = (String) registry.get(name);
        try {
            Class commandClass = Class.forName(commandClassName);
            ToolGroup toolGroup = (ToolGroup) commandClass.newInstance();
            toolGroup.setName(name);
            return toolGroup;
        }
        catch (Exception ex) {
            // The cause is dropped; only the name reaches the message.
            throw new IllegalArgumentException("Command \"" + name + "\" not recognized.");
        }
    }

    /**
     * Returns null instead of throwing, so callers must check the result.
     */
    public static h getToolSubCommand(Map registry, String name, ToolGroup parentCommand) {
        String commandClassName = (String) registry.get(name);
        try {
            Class commandClass = Class.forName(commandClassName);
            d command =
                (d) commandClass.newInstance();
            command.setName(name);
            command.setParentGroup(parentCommand);
            return command;
        }
        catch (Exception ex) {
            // unknown or unloadable sub-commands yield null
        }
        return null;
    }

    /**
     * Adds sub-commands to <code>registry</code>. It is the responsibility of the
     * subclass to add the commands to the registry. The key is the command name that
     * can be invoked and the value is the class name of the command. A new instance
     * of the command class is created each time the command is looked up.
     * <p>
     * Here is an example.
     * <pre>
     * <code>
     *     registry.put("add", "com.obnefen.eas.management.tools.convert.AddCommand");
     *     registry.put("touch", "com.obnefen.eas.management.tools.convert.TouchCommand");
     * ...
     * </code>
     * </pre>
     * The registry would now contain two sub-commands, called "add" and "touch".
     * @param registry The registry where the sub-commands are added.
     */
    protected void addSubCommands(Map registry) {
        ;
    }

    /**
     * {@inheritDoc}
     */
    public final void execute(String[] args, MBeanServer server) throws Exception {
        // Sub-commands are registered on every execute, so the map is populated before the
        // superclass parses and runs; repeated runs overwrite the same keys.
        addSubCommands(subCommandMap);
        super.execute(args, server);
    }

    public boolean requiresClientContainer() {
        return false;
    }

    /** 
     * Parses the command line arguments except for options and global options which has
     * already been processed.
     *
     * @param args The command line arguments
     */
    protected void parseArguments(String[] args) {
        // With no sub-command the group is marked invalid and subCmd stays null.
        if(args == null || args.length == 0) {
            log.error("No subcommand specified!");
            setValidCommand(false);
            return;
        }
        subCmdName = args[0];
        // Length is args.length - 1, at least 0 because args is non-empty here.
        toolArgs = new String[args.length - 1];
        System.arraycopy(args, 1, toolArgs, 0, args.length - 1);
        subCmd = getToolSubCommand(subCommandMap, subCmdName, this/*parent group*/);
        if (subCmd == null) {
            System.out.println("Unknown subcommand: " + subCmdName);
            System.out.println(getSynopsis());
            setValidCommand(false);
            return;
        }
    }

    protected void executeCommand(MBeanServer server) {
        // Logging is set up for the sub-command before it runs.
        subCmd.initLog4j();
        try {
            subCmd.execute(toolArgs, server);
        }
        catch (MBeanException mbex) {
            // Prefers the wrapped cause's message, falling back to the target exception, then to
            // the MBeanException itself.
            Throwable cause = mbex.getCause();
            if (cause == null) {
                cause = mbex.getTargetException();
            }

            if (cause != null) {
                log.error(cause.getMessage());
            }
            else {
                log.error(mbex.getMessage());
            }
        }
        catch (InstanceNotFoundException nfe) {
            // Raised when the server has no MBean matching the supplied data.
            log.warn("The command could not be executed because the data supplied for the command " +
                "did not match anything on the server. Please check the arguments and the " +
                "environment variables OBNEFEN_DOMAIN_NAME/OBNEFEN_SERVER_NAME " +
                "and try again.");
        }
        catch (Exception ex) {
            // Full stack trace is logged only at debug level.
            log.error(ex);
            if (log.isDebugEnabled()) {
                log.debug("Exception handling subcommand", ex);
            }
        }
    }

}
