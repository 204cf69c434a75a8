/*
 * Abstract factory, keyed by protocol and profile tag, that creates F connectors for an IOR under
 * given policies.
 */
package dk.allavan.corba.core;

import org.omg.IOP.IOR;

public abstract class FFactory
{
    public abstract String protocol();

    public abstract int profileTag();

    public abstract F[] create_connectors(IOR ior,
            PolicyList policies);
}
