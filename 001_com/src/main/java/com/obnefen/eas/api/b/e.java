package com.obnefen.eas.api.b;

import com.obnefen.eas.api.serverbus.ServerBusService;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Service of a clustered EJB container that tells the other members of the
 * cluster which clustered EJB homes it serves.
 */
public interface e extends ServerBusService {

	/**
	 * One descriptor for each clustered EJB home of this member.
	 */
	public ClusterEjbComponentDescriptor[] getClusteredHomeObjectDescriptors() throws RemoteException;

	/**
	 * Sent to the other cluster members, so every field must stay serializable.
	 * All fields are public and may be null.
	 */
	public static class ClusterEjbComponentDescriptor implements Serializable {
		public String ejbName;
		public String jndiName;
		public Remote homeStub;

		public ClusterEjbComponentDescriptor(String ejbName, String jndiName, Remote homeStub) {
			this.ejbName = ejbName;
			this.jndiName = jndiName;
			this.homeStub = homeStub;
		}
	}
}
