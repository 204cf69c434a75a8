/*
 * Abstract connector for one protocol and profile tag that reports host, port and SSL, opens h
 * instances with or without a timeout, and selects usable profiles from an IOR.
 */
package dk.allavan.corba.core;

import org.omg.IOP.IOR;

public abstract class F
{
    public abstract String protocol();

    public abstract int profileTag();

    public abstract void close();

    public abstract h connect();

    public abstract h connect(long timeout);

    public abstract ProfileInfo[] getUsableProfiles(IOR ior,
            PolicyList policies);

    public abstract String getHostName();

    public abstract int getPort();

    public abstract boolean isSSL();
}
