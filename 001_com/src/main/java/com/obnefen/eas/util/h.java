package com.obnefen.eas.util;

import java.io.PrintWriter;

import javax.management.MBeanServer;

/**
 * A command of the obnefen command line: a group such as "server" or one of its sub-commands.
 */
public interface h
{
    public void setName(String name);

    public String getName();

    public void setStdOut(PrintWriter stdOut);

    public PrintWriter getStdOut();

    public void setStdErr(PrintWriter stdErr);

    public PrintWriter getStdErr();

    /**
     * Runs the command with the words that follow its name on the command line; mBeanServer is
     * null when it runs from the console.
     */
    public void execute(String[] args, MBeanServer mBeanServer) throws Exception;

    /**
     * The log4j configuration file this command wants for the given arguments, or null for the
     * default.
     */
    public String getLogFile(String[] args);

    public void initLog4j();

    public boolean isPublicCommand();

    public boolean isValidCommand();

    public String getSynopsis();

    public String getDescription();

    public String getDocumentation();
}
