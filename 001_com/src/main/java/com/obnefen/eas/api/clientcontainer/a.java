package com.obnefen.eas.api.clientcontainer;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * What the server knows of a connected application client.
 */
public class a implements Serializable {

	protected String id;
	protected long lastPollTimestamp;
	protected long lastActiveTimestamp;

	public a(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Time of the client's last poll, in milliseconds.
	 */
	public long getLastPollTimestamp() {
		return lastPollTimestamp;
	}

	public void setLastPollTimestamp(long timestamp) {
		this.lastPollTimestamp = timestamp;
	}

	/**
	 * Time of the last poll the client made while in use, in milliseconds.
	 */
	public long getLastActiveTimestamp() {
		return lastActiveTimestamp;
	}

	public void setLastActiveTimestamp(long timestamp) {
		this.lastActiveTimestamp = timestamp;
	}

	/**
	 * One line naming the client and the times of its last poll and last activity.
	 */
	public String toString(SimpleDateFormat format) {
		return new StringBuffer().append(id)
			.append(", last poll: ").append(lastPollTimestamp == 0 ? "never" : format.format(new Date(lastPollTimestamp)))
			.append(", last active: ").append(lastActiveTimestamp == 0 ? "never" : format.format(new Date(lastActiveTimestamp)))
			.toString();
	}

	public String toString() {
		return toString(new SimpleDateFormat());
	}
}
