package com.obnefen.eas.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * The domain's and the server's version, each split into major, minor and build; a part that
 * cannot be read is -1. Without a given domain version, the domain's is read from the
 * version.properties that domain create stores in the domain directory.
 */
public class B
{
    static final Category log = Category.getInstance(B.class.getName());

    int domainMajorVersion = -1;
    int domainMinorVersion = -1;
    int domainBuildVersion = -1;
    int serverMajorVersion = -1;
    int serverMinorVersion = -1;
    int serverBuildVersion = -1;

    public B(String domainVersion)
    {
        int[] server = split(Util.getVersion());
        serverMajorVersion = server[0];
        serverMinorVersion = server[1];
        serverBuildVersion = server[2];

        int[] domain = (domainVersion != null) ? split(domainVersion) : readDomainVersion();
        domainMajorVersion = domain[0];
        domainMinorVersion = domain[1];
        domainBuildVersion = domain[2];
    }

    public String getDomainVersion()
    {
        return domainMajorVersion + "." + domainMinorVersion + "." + domainBuildVersion;
    }

    public String getServerVersion()
    {
        return serverMajorVersion + "." + serverMinorVersion + "." + serverBuildVersion;
    }

    /**
     * "4.1.35" gives {4, 1, 35}; a part that is missing or not a number gives -1.
     */
    static int[] split(String version)
    {
        int[] parts = { -1, -1, -1 };
        String[] fields = version.split("\\.");
        for (int n = 0; n < parts.length && n < fields.length; n++)
        {
            try
            {
                parts[n] = Integer.parseInt(fields[n].trim());
            }
            catch (NumberFormatException e)
            {
                parts[n] = -1;
            }
        }
        return parts;
    }

    static int[] readDomainVersion()
    {
        File file = new File(Util.getDomainDir(), "version.properties");
        Properties props = new Properties();
        try
        {
            InputStream in = new FileInputStream(file);
            try
            {
                props.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            log.debug("No domain version in " + file, e);
        }
        return split(props.getProperty("major", "") + "." + props.getProperty("minor", "") + "." + props.getProperty("build", ""));
    }
}
