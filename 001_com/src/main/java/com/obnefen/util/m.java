package com.obnefen.util;

/**
 * A long option for {@link OptionParser}: its name, whether it takes an argument (0 none,
 * 1 required, 2 optional), an optional flag buffer and the value getopt returns for it.
 */
public class m
{
    public static final int NO_ARGUMENT = 0;
    public static final int REQUIRED_ARGUMENT = 1;
    public static final int OPTIONAL_ARGUMENT = 2;

    protected String name;
    protected int hasArg;
    protected StringBuffer flag;
    protected int val;

    public m(String name, int hasArg, StringBuffer flag, int val)
    {
        if (hasArg != NO_ARGUMENT && hasArg != REQUIRED_ARGUMENT && hasArg != OPTIONAL_ARGUMENT) {
            throw new IllegalArgumentException("Invalid value " + hasArg + " for parameter 'hasArg'");
        }

        this.name = name;
        this.hasArg = hasArg;
        this.flag = flag;
        this.val = val;
    }

    public String getName()
    {
        return name;
    }

    public int getHasArg()
    {
        return hasArg;
    }

    public StringBuffer getFlag()
    {
        return flag;
    }

    public int getVal()
    {
        return val;
    }

    /**
     * Returns the argument when this option takes it, or null when it is not taken. A required
     * argument is taken as it stands; an optional one only when it does not look like the next
     * option.
     */
    public String validate(String arg)
    {
        if (arg == null || hasArg == NO_ARGUMENT) {
            return null;
        }

        if (hasArg == OPTIONAL_ARGUMENT && arg.startsWith("-")) {
            return null;
        }

        return arg;
    }
}
