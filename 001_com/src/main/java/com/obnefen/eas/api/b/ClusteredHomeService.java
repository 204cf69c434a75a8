package com.obnefen.eas.api.b;

import com.obnefen.eas.api.serverbus.ServerBusService;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ClusteredHomeService extends ServerBusService
{
	/**
	 * Returns an array of HomeObjectDescriptors which represent the home stubs
	 * of the clustered EJBs.
	 */
	public HomeObjectDescriptor[] getClusteredHomeObjectDescriptors() throws RemoteException;
	
	/**
	 * Returned over RMI by getClusteredHomeObjectDescriptors, so every field must stay
	 * serializable. All fields are public and may be null.
	 */
	public static class HomeObjectDescriptor implements Serializable
	{
		public String ejbName;
		public String jndiName;
		public Remote  homeStub;
		
		public HomeObjectDescriptor(String ejbName, String jndiName, Remote homeStub)
		{
			this.ejbName = ejbName;
			this.jndiName = jndiName;
			this.homeStub = homeStub;
		}
	}
}
