package com.obnefen.eas.api.g;

import com.obnefen.kernlet.KernletEvent;

/**
 * Sent through the kernlet tree before a planned fail-over of the server:
 * state that must survive is to be replicated to one of the servers named.
 */
public class FailoverEvent extends KernletEvent {

	protected String[] allowedReplicationServers;

	public FailoverEvent(Object source, String[] allowedReplicationServers) {
		super(source);
		this.allowedReplicationServers = allowedReplicationServers;
	}

	/**
	 * The servers that may take over the replicated state, in order of preference.
	 */
	public String[] getAllowedReplicationServers() {
		return allowedReplicationServers;
	}
}
