/*
 * Forwards a client's message polling and disconnect calls to a remote administrator object found
 * by name through the naming service, and reports to an optional connection manager whether the
 * server answered. The administrator reference is looked up on first use and kept for later calls.
 * Each remote call marks the server available on success and unavailable on RemoteException.
 */
package com.obnefen.eas.client;

import com.obnefen.eas.api.container.NamingService;

import java.rmi.RemoteException;

import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;

public class k implements ConnectionStrategy
{

  private static final Category log = Category.getInstance(k.class.getName()); 
  
  protected com.obnefen.eas.api.clientcontainer.c appClientAdministrator = null;
  protected String appClientAdministratorJndiName = "com/obnefen/AppClientAdmin";
  protected NamingService namingService;
  protected f manager;
  
  
  public k(NamingService namingService) {
    this.namingService = namingService;
  }
  
  protected com.obnefen.eas.api.clientcontainer.c getAppClientAdministrator() {
  	
  	// The lookup runs only while nothing is cached; after a NamingException the field stays null,
  	// so the next call tries again.
  	if (appClientAdministrator == null) {
  		
  		try {
  			
			Object ref = namingService.cossLookup(appClientAdministratorJndiName);
			appClientAdministrator = 
				(com.obnefen.eas.api.clientcontainer.c)PortableRemoteObject
					.narrow(ref, com.obnefen.eas.api.clientcontainer.c.class);
			
		} catch (NamingException e) {
			log.error("Error while looking up AppClientAdministrator", e);
		}
  		
  	}
  	
    return appClientAdministrator;
  	
  }
  
  public com.obnefen.eas.api.clientcontainer.d[] checkForNewMessages(String clientIntId, boolean waitForMessage)
  {
  	try {
		
  		com.obnefen.eas.api.clientcontainer.d[] msgs = getAppClientAdministrator().checkForNewMessages(clientIntId, waitForMessage);
  		
        // We're still connected to the right server
		if(manager != null) manager.setServerCurrentlyAvailable(true);
  		return msgs;
  		
	} catch (RemoteException e) {
        if(manager != null) manager.setServerCurrentlyAvailable(false);
        // An empty array, not null, lets callers loop over the result without a null check when
        // the server is unreachable.
        return new com.obnefen.eas.api.clientcontainer.d[0];
	}
  	
  }
  
  
  /**
   * Signals that this client is going away.
   */
  public void disconnectClient(String id)
  {
    try {
      getAppClientAdministrator().disconnectClient(id);
      // We're still connected to the right server
      if(manager != null) manager.setServerCurrentlyAvailable(true);
    } catch (RemoteException e) {
      if(manager != null) manager.setServerCurrentlyAvailable(false);
    }
  }
  
  /**
   * Until this is called, availability is not reported anywhere.
   */
  public void setConnectionManager(f manager) {
    this.manager = manager;
  }

}
