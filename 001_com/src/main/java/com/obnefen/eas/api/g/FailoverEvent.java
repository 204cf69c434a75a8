package com.obnefen.eas.api.g;

public class FailoverEvent {
	public com.obnefen.eas.api.g.FailoverEvent getAllowedReplicationServers() {
		return null;
	}
}
