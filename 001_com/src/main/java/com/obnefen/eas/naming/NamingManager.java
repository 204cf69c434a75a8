package com.obnefen.eas.naming;

/**
 * The naming manager as a remote (RMI-IIOP) type: what a server exports and NamingManagerStub
 * calls.
 */
public interface NamingManager extends RemoteNamingManager
{
}
