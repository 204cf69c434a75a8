package com.obnefen.eas.api.serverbus;

import java.util.EventListener;

/**
 * Learns of servers joining and leaving a domain group.
 */
public interface DomainGroupListener extends EventListener {

	public void membersJoined(DomainMemberInfo[] members);

	public void membersLeft(DomainMemberInfo[] members);
}
