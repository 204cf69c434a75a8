package com.obnefen.eas.jms;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Finds the JMS provider by the name it is bound under; the provider is looked up once.
 */
class v
{
    String providerName;
    transient w provider;

    v(String providerName)
    {
        this.providerName = providerName;
    }

    synchronized w getProvider() throws NamingException
    {
        if (provider == null)
        {
            Object o = new InitialContext().lookup(providerName);
            provider = (w) PortableRemoteObject.narrow(o, w.class);
        }
        return provider;
    }

    String getProviderName()
    {
        return providerName;
    }

    public String toString()
    {
        return "JMSProvider[" + providerName + "]";
    }
}
