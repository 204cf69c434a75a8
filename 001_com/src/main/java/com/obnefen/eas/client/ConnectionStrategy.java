/*
 * Contract for polling messages for a named client, disconnecting that client, and accepting a
 * connection manager.
 */
package com.obnefen.eas.client;

import com.obnefen.eas.api.clientcontainer.d;

public interface ConnectionStrategy
{
    void setConnectionManager(f manager);
    
    void disconnectClient(String appClientName);
    
    d[] checkForNewMessages(String appClientName, boolean clientIsActive);
}
