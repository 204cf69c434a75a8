/*
 * Pairs a Connection with a ProfileInfo and exposes the connection's host, port and flags through
 * the y interface. The server info is decoded once from the profile's tagged components and then
 * cached on the connection, so every wrapper sharing that connection sees the same value.
 */
package dk.allavan.corba.core;

/**
 * Connection information for a client, together with the IIOP profile used
 * to reach it.
 *
 * <p>Two instances are equal when host name, port and the connected, secure
 * and local flags match.
 */
class ClientAndProfile implements com.obnefen.eas.api.b.y {
	final Connection client;
	final ProfileInfo profile;
	
	ClientAndProfile(Connection client, ProfileInfo profile) {
		this.client = client;
		this.profile = profile;
	}
	
	public com.obnefen.eas.api.b.t getServerInfo() {
		// The cache lives on the shared Connection, not on this object. If no component carries
		// the matching tag, the field stays null, the scan runs again on each call, and null is
		// returned.
		if (client.serverInfo == null) {
			for (int i = 0; i < profile.components.length; i++) {
				// tagged component carrying the server info
				if (profile.components[i].tag == 1414678785) {
					// The component's bytes are read as CDR using the connection's ORB, then
					// wrapped in an adapter.
					com.obnefen.eas.api.b.ClusteredServerInfo info = com.obnefen.eas.api.b.ClusteredServerInfoHelper.read(new CdrInputStream(profile.components[i], client.orb));
					client.serverInfo = new com.obnefen.eas.api.b.ClusteredServerInfoAdapter(info);
					break;
				}
			}
		}
		
		return client.serverInfo;
	}

	public String getHostName() {
		return client.getHostName();
	}

	public int getPort() {
		return client.getPort();
	}

	public boolean isLocal() {
		return client.isLocal();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public boolean isSecure() {
		return client.isSecure();
	}
	
	public String toString() {
		return new StringBuffer("ClientAndProfile{ target=")
			.append(getHostName()).append(":").append(getPort())
			.append(isConnected() ? " connected" : "")
			.append(isSecure() ? " secure" : "")
			.append(isLocal() ? " local" : " remote")
			.append("}")
			.toString();
	}
	
	public boolean equals(Object obj) {
		if (obj == this) 
			return true;
		
		if (obj instanceof com.obnefen.eas.api.b.y) {
			com.obnefen.eas.api.b.y that = (com.obnefen.eas.api.b.y)obj;
			if (!that.getHostName().equals(this.getHostName())
				|| that.getPort() != this.getPort()
				|| that.isConnected() != this.isConnected()
				|| that.isSecure() != this.isSecure()
				|| that.isLocal() != this.isLocal())
				return false;
			
			return true;
		}
		else 
			return false;
	}
}
