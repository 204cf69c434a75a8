package com.obnefen.eas.api.serverbus;

import java.util.EventListener;

/**
 * Learns of servers joining and leaving a cluster group.
 */
public interface ClusterGroupListener extends EventListener {

	public void membersJoined(ClusterMemberInfo[] members);

	public void membersLeft(ClusterMemberInfo[] members);
}
