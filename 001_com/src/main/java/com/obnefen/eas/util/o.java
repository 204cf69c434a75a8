package com.obnefen.eas.util;

import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * A command given as one line of words, e.g. <code>--domain d1 --server s1</code>. Subclasses
 * read the words with their option parser and say how they are used.
 */
public abstract class o
{
    protected Category log = Category.getInstance(o.class);

    /**
     * Splits the line on white space and runs the command with the words.
     */
    public void execute(String commandLine) throws Exception
    {
        StringTokenizer st = new StringTokenizer(commandLine);
        String[] args = new String[st.countTokens()];
        for (int i = 0; i < args.length; i++)
        {
            args[i] = st.nextToken();
        }
        execute(args);
    }

    public abstract void execute(String[] args) throws Exception;

    public abstract String getUsage();

    public abstract String getDescription();

    public abstract String getSynopsis();
}
