/*
 * Copies HTTP sessions to other servers of a cluster and brings them back when a request lands on
 * a server that does not hold them. Servers that offer the service registered under q.class are
 * split into two groups: those on another node and those on this node. setClusterGroup must run
 * before any other call, because every lookup goes through clusterGroup. replicate serializes a
 * session and puts it on one or more backup servers. writeClusterCookie records this server and
 * its backups in a cookie; when a request has no local session and its cookie names another
 * primary, it fetches the session from the listed backups and hands it to the session manager.
 */
package com.obnefen.eas.web.container.a;

import com.obnefen.eas.api.b.q;
import com.obnefen.eas.api.serverbus.ClusterGroup;
import com.obnefen.eas.api.serverbus.ClusterMemberInfo;
import com.obnefen.eas.api.serverbus.ClusterServiceDescriptor;
import com.obnefen.eas.api.serverbus.ClusterServiceListener;
import com.obnefen.eas.api.serverbus.ServerBusService;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.web.container.e;
import com.obnefen.eas.web.container.g;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * Implements c and listens for q.class service events, so the two server-name groups are filled
 * both by listener callbacks and by discovery in setClusterGroup, and are read during request
 * handling.
 */
public class ClusterSessionReplicator implements c, ClusterServiceListener {
	private static final Category log = Category.getInstance(ClusterSessionReplicator.class);

	/**
	 * Receives sessions restored from a backup server, through insertSession in
	 * writeClusterCookie.
	 */
	e sessionManager;
	/**
	 * Null until setClusterGroup and again after shutdown; the lookups and the ServerNameGroup
	 * methods dereference it, so they need a call made between those two points.
	 */
	ClusterGroup clusterGroup;
	/**
	 * Set as the cluster name on descriptors in getReplicaSpace and getAllReplicaSpaces, so those
	 * lookups stay within one cluster.
	 */
	String sysContainerName;
	/**
	 * Read once at construction; it is written as primary into cookies and compared against backup
	 * names to detect a fetch from this server itself.
	 */
	String thisServerName;

	/**
	 * Number of successful copies at which replicate stops; with 1, the first server that accepts
	 * the session ends the call.
	 */
	int replicationLevel = 1;

	/**
	 * Servers on other nodes; calcBackupServerNames draws new backups only from this group.
	 */
	ServerNameGroup primaryReplicationServerNames = null;
	/**
	 * Servers on this node; they only serve as later candidates in calcPossibleReplicationServers.
	 */
	ServerNameGroup secondaryReplicationServerNames = null;
	

	/**
	 * The groups are created here so they already exist when listener callbacks or setClusterGroup
	 * start adding names.
	 */
	public ClusterSessionReplicator(e sessionManager, String sysContainerName) {
		this.sessionManager = sessionManager;
		this.sysContainerName = sysContainerName;
		this.thisServerName = getServerName();

		primaryReplicationServerNames = new ServerNameGroup();
		secondaryReplicationServerNames = new ServerNameGroup();
	}

	/**
	 * Needs a prior setClusterGroup; afterwards clusterGroup is null, and any further lookup would
	 * throw NullPointerException.
	 */
	public void shutdown() {
		clusterGroup.removeClusterServiceListener(this, q.class);
		clusterGroup = null;
	}

	/**
	 * The listener is registered before discovery, so a server that appears in between is still
	 * seen; if it arrives through both paths, the set inside ServerNameGroup keeps a single entry.
	 */
	public void setClusterGroup(ClusterGroup clusterGroup) {
		this.clusterGroup = clusterGroup;
		clusterGroup.addClusterServiceListener(this, q.class);

		try {
			ClusterServiceDescriptor[] serviceDescriptors = clusterGroup.discoverServiceDescriptors(q.class);
			String thisNodeName = getNodeName();
			getServerName();

			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer().append("setClusterGroup(), discovered ").append(serviceDescriptors.length).append(" descriptors").toString());
			}

			for (int n = 0; n < serviceDescriptors.length; n++) {
				ClusterServiceDescriptor sd = serviceDescriptors[n];
				String otherServerName = sd.getServerName();
				String otherNodeName = sd.getNodeName();

				if (log.isDebugEnabled()) {
					log.debug(new StringBuffer().append("setClusterGroup(): Did discover nodeName=").append(otherNodeName).append(", serverName=").append(otherServerName).toString());
				}

				// Sorting by node name: with this node "n1", a descriptor on "n1" for "s2" goes to
				// the secondary group and one on "n2" for "s3" goes to the primary group;
				// addServerName drops this server's own name.
				if (thisNodeName.equals(otherNodeName)) {
					secondaryReplicationServerNames.addServerName(otherServerName);
				} else {
					primaryReplicationServerNames.addServerName(otherServerName);
				}
			}
		} catch (IOException ioex) {
			// ignore
		}
	}

	/**
	 * Protected so a subclass can supply the name; the constructor calls it, so an override runs
	 * before the subclass's own fields are initialized.
	 */
	protected String getServerName() {
		return Util.getServerName();
	}

	/**
	 * Compared with descriptor node names to decide which group a server joins.
	 */
	protected String getNodeName() {
		return Util.getNodeName();
	}

	/******************************************************************************************************************************
	*
	* Implementation of c
	*
	******************************************************************************************************************************/

	public a createCookieInfo(Cookie[] cookies) {
		// Parses the request cookies into a d, then checks each listed backup by discovering
		// q.class under its name; a backup that is gone is replaced by the next live server of the
		// primary group.
		d cookieInfo = new d(cookies);

		// Validate that the backupservers are still alive

		String[] backupServerNames = cookieInfo.getBackupServerNames();
		// Cookies without backups are returned unchanged, with no remote lookup.
		if (backupServerNames == null || backupServerNames.length == 0) {
			return cookieInfo;
		}

		// A single descriptor is reused, and only its server name is overwritten on each pass.
		ClusterServiceDescriptor csd = clusterGroup.createServiceDescriptor();
		String[] validServerNames = new String[backupServerNames.length];

		for (int n = 0; n < backupServerNames.length; n++) {
			String serverName = backupServerNames[n];

			csd.setServerName(serverName);

			try {
				// A null discovery result means that server no longer offers the service.
				if (clusterGroup.discoverService(q.class, csd) == null) {
					// Backup server is gone, replace with the first possible
					String[] possibleBackupServerNames = calcBackupServerNames();
					if (possibleBackupServerNames != null && possibleBackupServerNames.length > 0) {
						validServerNames[n] = calcBackupServerNames()[0];
					} else {
						// No replacement available, keep the current one
						validServerNames[n] = serverName;
					}
				} else {
					validServerNames[n] = serverName;
				}
			} catch (IOException ioex) {
			}
		}

		// The new array keeps the original length and positions, so the order of backups in the
		// cookie is preserved.
		cookieInfo.setBackupServerNames(validServerNames);

		return cookieInfo;
	}

	/**
	 * Round-robin over the primary group; the result always has one element, and that element is
	 * null when no primary-group server answers discovery.
	 */
	protected String[] calcBackupServerNames() {
		// Backup servers are picked from the servers on other nodes
		String possibleBackupServer = primaryReplicationServerNames.getNextBackupServerName();

		return new String[] { possibleBackupServer };
	}

	/**
	 * Builds candidates in order of preference: first the cookie's backups, then the primary
	 * group, then the secondary group. Names already in the list are skipped. The primary server
	 * is removed, and the rest is filtered to those still discoverable. Example: cookie backups
	 * [s2], primary {s2,s3}, secondary {s4}, primary s1 gives [s2,s3,s4]; if s3 is down, the
	 * result is [s2,s4].
	 */
	protected String[] calcPossibleReplicationServers(a cookieInfo) {
		ArrayList serverNameList = new ArrayList();

		// Start by adding all the servernames in the cookie

		String[] serverNames = cookieInfo.getBackupServerNames();
		if (serverNames != null) {
			for (int n = 0; n < serverNames.length; n++) {
				serverNameList.add(serverNames[n]);
			}
		}

		// Add all servernames in the primary and secondary ServerNameGroups

		primaryReplicationServerNames.collectServerNamesInto(serverNameList);
		secondaryReplicationServerNames.collectServerNamesInto(serverNameList);

		// Remove the primary servername

		serverNameList.remove(cookieInfo.getPrimaryServerName());

		// Now test whether all items in the collection are still valid

		int size = serverNameList.size();
		ArrayList reachableServerNames = new ArrayList();
		String serverName = null;

		ClusterServiceDescriptor csd = clusterGroup.createServiceDescriptor();

		// Each candidate costs one remote discovery; an IOException counts as unreachable.
		for (int n = 0; n < size; n++) {
			serverName = (String) serverNameList.get(n);
			csd.setServerName(serverName);

			try {
				if (clusterGroup.discoverService(q.class, csd) != null) {
					reachableServerNames.add(serverName);
				}
			} catch (IOException ioex) {
				// Ignore it
			}
		}

		// Now just rip it into a String[] and return it

		String[] serverNamesArray = new String[reachableServerNames.size()];
		reachableServerNames.toArray(serverNamesArray);

		return serverNamesArray;
	}

	/**
	 * Tries the cookie's backups first and stops once replicationLevel copies succeed; only when
	 * that falls short does it fall back to freshly computed candidates.
	 */
	public void replicate(g session, HttpServletRequest req, HttpServletResponse res) {
		if (session != null && log.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer().append("replicate(), session=").append(session).append(", backupServers=");

			String[] serverNames = session.getCookieInfo().getBackupServerNames();
			for (int n = 0; n < serverNames.length; n++) {
				sb.append(serverNames[n]).append(", ");
			}

			log.debug(sb.toString());
		}

		// Without a session there is nothing to copy; the check after the debug block keeps the
		// normal path from reaching getCookieInfo on null.
		if (session == null) return;

		a cookieInfo = session.getCookieInfo();
		// The first replication for a session fixes its primary and backups before any copy is
		// attempted.
		if (!cookieInfo.isBackupServersConfigured()) {
			configureBackupServers(cookieInfo, req);
		}

		String[] backupServerNames = cookieInfo.getBackupServerNames();
		int replicationCount = 0;

		for (int n = 0; n < backupServerNames.length; n++) {
			if (replicate(backupServerNames[n], session)) {
				replicationCount++;
			}

			// With replicationLevel 1 and backups [s2,s3], a successful copy to s2 returns without
			// contacting s3.
			if (replicationCount == replicationLevel) {
				return;
			}
		}

		// If the backupserver(s) are downed, attempt to fetch a new set of backupservers

		String[] possibleBackupServerNames = calcPossibleReplicationServers(session.getCookieInfo());

		for (int n = replicationCount; n < possibleBackupServerNames.length; n++) {
			String newBackupServerName = possibleBackupServerNames[n];
			if (replicate(newBackupServerName, session)) {
				// The cookie's backup list becomes the server that just accepted the copy, so the
				// next cookie written points at it.
				cookieInfo.setBackupServerNames(new String[] { newBackupServerName });
				replicationCount++;
			}

			if (replicationCount == replicationLevel) {
				return;
			}
		}

		// Reached only when every candidate has been tried without reaching replicationLevel.
		if (replicationCount < replicationLevel) {
			log.warn(new StringBuffer().append("Unable to replicate HttpSession - ").append(session.getId()).append("on all backup servers, did replicate on ").append(replicationCount).append(" out of ").append(replicationLevel).toString());
		}
	}

	/**
	 * Returns true only when the put completed. On a connection failure or IllegalStateException,
	 * the cached service is discarded so a later discovery looks it up again. Other exceptions are
	 * logged and give false, as does a missing service.
	 */
	protected boolean replicate(String serverName, g session) {
		q replicaSpace = null;

		try {
			replicaSpace = getReplicaSpace(serverName);

			if (replicaSpace != null) {
				if (log.isDebugEnabled()) {
					log.debug(new StringBuffer().append("replicate() backupserver=").append(serverName).append(", session=").append(session).toString());
				}

				try {
					// The stored value is the whole session serialized by toByteArray; the last
					// argument is the max inactive interval times 1000, so 1800 becomes 1800000.
					replicaSpace.put(session.getId(), toByteArray(session), session.getMaxInactiveInterval() * 1000);

					if (log.isDebugEnabled()) {
						// This block runs only in debug logging; it reads the session attribute
						// "items" for the log line alone.
						ArrayList items = (ArrayList) session.getAttribute("items");
						int numitems = -1000;
						StringBuffer sb = new StringBuffer();

						if (items != null) numitems = items.size();

						sb.append("!!!Did replicate session=").append(session.getId()).append(" on server ").append(serverName).append(", numitems=").append(numitems).append(", items = ");

						if (items != null) {
							for (int n = 0; n < items.size(); n++) {
								sb.append(items.get(n)).append(" ");
							}
						}

						sb.append(new StringBuffer().append(" - MaxInactiveInterval was: ").append(session.getMaxInactiveInterval()).toString());
						log.debug(sb.toString());
					}

					return true;
				} catch (java.rmi.ConnectException connectException) {
					// Dropping the discovered service keeps later lookups from reusing a dead
					// remote reference.
					clusterGroup.discardDiscoveredService(q.class, replicaSpace);

					if (log.isDebugEnabled()) {
						log.debug(new StringBuffer().append("Removed ReplicaSpace on server=").append(serverName).append(" from the LookupCache").toString());
					}
				} catch (java.lang.IllegalStateException illStateException) {
					clusterGroup.discardDiscoveredService(q.class, replicaSpace);

					if (log.isDebugEnabled()) {
						log.debug(new StringBuffer().append("Removed ReplicaSpace on server=").append(serverName).append(" from the LookupCache - ").append(illStateException.getMessage()).toString());
					}
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug(new StringBuffer().append("ReplicaSpace is NULL, server=").append(serverName).toString());
				}
			}
		} catch (Exception ex) {
			log.warn(new StringBuffer().append("Failed to replicate HttpSession (").append(session.getId()).append(") on server=").append(serverName).toString(), ex);
		}

		return false;
	}

	/**
	 * With a session, its cookie info is used. Without one, the request cookies are parsed, and if
	 * they name a different primary, this server takes the session over from the backups. In both
	 * cases a cookie listing this server and the backups is added to the response.
	 */
	public void writeClusterCookie(g session, HttpServletRequest req, HttpServletResponse res) {
		a cookieInfo = null;

		if (session == null) {
			cookieInfo = new d(req.getCookies());

			// Example: the cookie names primary "s1" and this server is "s2", so a fetch follows;
			// a cookie with no primary name skips the fetch.
			if (cookieInfo.getPrimaryServerName() != null && !thisServerName.equals(cookieInfo.getPrimaryServerName())) {
				String session_id = getJSessionID(req);
				g s = fetchSessionFromBackupServer(session_id, cookieInfo);

				if (s != null) {
					// The restored session is stored under the JSESSIONID from the request, so the
					// container finds it for this request.
					sessionManager.insertSession(session_id, s);
				}
			}
		} else {
			cookieInfo = session.getCookieInfo();
		}

		if  (!cookieInfo.isBackupServersConfigured()) {
			configureBackupServers(cookieInfo, req);
		}

		String[] backupServerNames = cookieInfo.getBackupServerNames();

		// The cookie value is this server, a slash, then the backups joined by slashes: this "s1"
		// with backups [s2,s3] gives "s1/s2/s3", and no backups gives "s1/".
		StringBuffer sb = new StringBuffer(thisServerName);
		sb.append('/');

		for (int n = 0; n < backupServerNames.length; n++) {
			sb.append(backupServerNames[n]);
			if (n < backupServerNames.length - 1) {
				sb.append("/");
			}
			// A null entry is appended by StringBuffer as the text null; this log line records the
			// group contents for that case.
			if (backupServerNames[n] == null) {
				log.debug(new StringBuffer().append("backupServerNames[").append(n).append("] == null, primaryReplicationServers=").append(primaryReplicationServerNames.toString()).append(", secondaryReplicationServers= ").append(secondaryReplicationServerNames).toString());
			}
		}

		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer().append("rewriteClusterCookie: ").append(sb.toString()).append(", session=").append(session).toString());
		}

		// No path or max age is set, so the Servlet API defaults apply, and browsers keep the
		// cookie only for the browser session.
		res.addCookie(new Cookie("ObnefenCluster", sb.toString()));
	}

	/**
	 * Claims this server as primary. With no backups in the cookie, it takes the next live
	 * primary-group server. Otherwise it takes the first reachable candidate, which is an existing
	 * backup if one is still alive, because cookie backups come first. Marking the cookie
	 * configured keeps replicate and writeClusterCookie from choosing again.
	 */
	protected void configureBackupServers(a cookieInfo, HttpServletRequest req) {
		cookieInfo.setPrimaryServerName(thisServerName);

		String[] selectedBackups = null;
		String[] backupServerNames = cookieInfo.getBackupServerNames();

		if (backupServerNames == null || backupServerNames.length == 0) {
			// Cookie has been initialized with empty values, generate new ones

			selectedBackups = calcBackupServerNames();
		} else {
			String[] possibleBackupServerNames = calcPossibleReplicationServers(cookieInfo);

			if (possibleBackupServerNames.length > 0) {
				selectedBackups = new String[] { possibleBackupServerNames[0] };
			} else {
				selectedBackups = new String[0];
			}
		}

		cookieInfo.setBackupServerNames(selectedBackups);
		cookieInfo.setBackupServersConfigured(true);
	}

	/**
	 * Walks the backups in order. The first backup whose service is found ends the search, whether
	 * or not it held bytes for this id, and null bytes give a null result. Exceptions for one
	 * server are logged, and the loop moves to the next server.
	 */
	public g fetchSessionFromBackupServer(String sessionID, a cookieInfo) {
		if (log.isDebugEnabled()) {
			log.debug("fetchSessionFromSecondary: begin");
		}

		String[] backupServerNames = cookieInfo.getBackupServerNames();

		for (int n = 0; n < backupServerNames.length; n++) {
			try {
				if (log.isDebugEnabled()) {
					log.debug(new StringBuffer().append("!!!Trying to fetchSessionFromBackupServer(); id=").append(sessionID).append("server=").append(backupServerNames[n]).toString());
				}

				g backupSession = null;
				q replicaSpace = null;

				try {
					replicaSpace = getReplicaSpace(backupServerNames[n]);

					if (log.isDebugEnabled()) {
						log.debug(new StringBuffer().append("!!! session=").append(sessionID).append(" replicateSpace=").append(replicaSpace).toString());
					}

					if (replicaSpace != null) {
						byte[] bytes = null;

						try {
							// The stored value is read back under the session id and cast to the
							// byte array that replicate stored.
							bytes = (byte[]) replicaSpace.get(sessionID);
						} catch(Throwable thr) {
							if (log.isDebugEnabled()) {
								log.debug(new StringBuffer().append("!!!session=").append(sessionID).append("replicaSpace.get() failed").toString(), thr);
							}
							// Rethrown so that a connection failure reaches the handler below,
							// which discards the service, and anything else reaches the outer
							// handler, which logs it.
							throw (Exception) thr;
						} finally {
							if (log.isDebugEnabled()) {
								log.debug(new StringBuffer().append("!!!session=").append(sessionID).append(" bytes = ").append(bytes).toString());
							}
						}

						if (log.isDebugEnabled()) {
							log.debug(new StringBuffer().append("!!!did fetch session=").append(sessionID).append(", length=").append(((bytes != null) ? String.valueOf(bytes.length) : "NULL")).append(" from ").append(backupServerNames[n]).toString());
						}

						if (bytes != null) {
							backupSession = (g) fromByteArray(bytes);
							// The restored session takes the current request's cookie info in
							// place of the serialized one.
							backupSession.setCookieInfo(cookieInfo);

							if (log.isDebugEnabled()) {
								ArrayList items = (ArrayList) backupSession.getAttribute("items");
								log.debug(new StringBuffer().append("!!!Did fetch session=").append(backupSession.getId()).append(" from backup=").append(backupServerNames[n]).append(", itemCount=").append(((items != null)?String.valueOf(items.size()):" NO items in session")).toString());
							}
						}

						// If the backupserver is this server, reconfigure backupservers
						if (thisServerName.equals(backupServerNames[n])) {
							// An empty list makes configureBackupServers, when it runs, choose new
							// backups through calcBackupServerNames instead of keeping this server
							// as its own backup.
							cookieInfo.setBackupServerNames(new String[0]);
						}

						return backupSession;
					} else {
						if (log.isDebugEnabled()) {
							log.debug(new StringBuffer().append("!!!fetchSessionFromBackupServer(): replicaSpace == null, session.id=").append(sessionID).toString());
						}
					}
				} catch (java.rmi.ConnectException connectException) {
					if (log.isDebugEnabled()) {
						log.debug(new StringBuffer().append("fetchSessionFromBackupServer(): got ConnectException, discarding replicaspace on server ").append(backupServerNames[n]).append(" from the LookupCache").toString());
					}

					// Discarding the cached service means the next lookup for that server
					// discovers it again.
					clusterGroup.discardDiscoveredService(q.class, replicaSpace);
				}
			} catch (Exception ex) {
				log.warn(new StringBuffer().append("Failed to fetch HttpSession from backup server: ").append(backupServerNames[n]).toString(), ex);
			}
		}

		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer().append("!!!Failed to fetch session=").append(sessionID).append(" backups").toString());
		}

		return null;
	}

	/**
	 * Asks every replica space in the cluster for the id and keeps the copy with the greatest
	 * creation time; on equal times, the first one found stays. HashMap iteration order is
	 * unspecified, so which of those is first is not defined. The cookie's backup list is set to
	 * the server holding the kept copy. The result is null when discovery fails or no server has a
	 * copy.
	 */
	public g findAndFetchNewestSession(String sessionID, a cookieInfo) {
		g backupSession = null;
		// Starting at 0 lets any copy with a positive creation time replace the empty result.
		long creationTime = 0;
		Map replicationSpaces = null;

		try {
			replicationSpaces = getAllReplicaSpaces();
		} catch (Exception ex) {
			return null;
		}

		Set serverNames = replicationSpaces.keySet();

		for (Iterator i = serverNames.iterator(); i.hasNext();) {
			String currentBackupServerName = (String)i.next();

			try {
				byte[] bytes = null;

				// A server that throws is logged and skipped, so one unreachable server does not
				// stop the search.
				bytes = (byte[])((q) replicationSpaces.get(currentBackupServerName)).get(sessionID);

				if (bytes != null) {
					g s = (g)fromByteArray(bytes);

					if (s.getCreationTime() > creationTime) {
						backupSession = s;
						creationTime = s.getCreationTime();
						cookieInfo.setBackupServerNames(new String[]{currentBackupServerName});
						backupSession.setCookieInfo(cookieInfo);
					}
				}
			} catch (Exception ex) {
				log.warn(new StringBuffer().append("Failed to fetch HttpSession from server: ").append(currentBackupServerName).toString(), ex);
			}
		}

		return backupSession;
	}

	/**
	 * Leaves the server name null and sets only the cluster name, then keys the results by each
	 * service's server name; if two services report the same name, the later one replaces the
	 * earlier.
	 */
	protected Map getAllReplicaSpaces() throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("getAllReplicaSpaces: begin");
		}

		HashMap replicationSpaces = new HashMap();

		ClusterServiceDescriptor csd = clusterGroup.createServiceDescriptor();
		csd.setServerName(null);
		csd.setClusterName(sysContainerName);

		ServerBusService[] services = clusterGroup.discoverServices(q.class, csd);

		for (int i = 0; i < services.length; i++) {
			if (services[i] != null) {
				// PortableRemoteObject.narrow performs the RMI-IIOP cast of the discovered object
				// to q.
				q replicationSpace = (q) javax.rmi.PortableRemoteObject.narrow(services[i], q.class);

				if (replicationSpace != null) {
					replicationSpaces.put(services[i].getServerName(), replicationSpace);
				}
			}
		}

		return replicationSpaces;
	}

	/**
	 * Returns null when discovery finds no service for that server; exceptions from discovery
	 * propagate to the caller.
	 */
	protected q getReplicaSpace(String serverName) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("getReplicaSpace: begin");
		}

		q replicaSpace = null;

		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer().append("looking up ReplicaSpace on ").append(serverName).append(".").append(sysContainerName).toString());
		}

		ClusterServiceDescriptor csd = clusterGroup.createServiceDescriptor();
		csd.setServerName(serverName);
		csd.setClusterName(sysContainerName);

		ServerBusService service = clusterGroup.discoverService(q.class, csd);
		if (service != null) {
			replicaSpace = (q) javax.rmi.PortableRemoteObject.narrow(service, q.class);
		}

		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer().append("ReplicaSpace=").append(replicaSpace).toString());
		}

		return replicaSpace;
	}

	/**
	 * Uses standard Java serialization, so the session and every object it reaches must be
	 * Serializable, or NotSerializableException propagates to replicate.
	 */
	protected byte[] toByteArray(Object obj) throws IOException {
		ByteArrayOutputStream bout = null;
		ObjectOutputStream out = null;

		try {
			bout = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bout);
			out.writeObject(obj);

			return bout.toByteArray();
		} finally {
			if (out != null) { out.close(); }
			if (bout != null) { bout.close(); }
		}

	}

	/**
	 * Exceptions from close are swallowed so they cannot replace the session already read;
	 * ClassNotFoundException propagates when a class in the stream is not loadable here.
	 */
	protected g fromByteArray(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream in = null;
		ByteArrayInputStream bin = null;

		try {
			bin = new ByteArrayInputStream(bytes);
			in = new ObjectInputStream(bin);

			return (g) in.readObject();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}

			if (bin != null) {
				try {
					bin.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/******************************************************************************************************************************
	*
	* Implementation of ClusterServiceListener
	*
	******************************************************************************************************************************/

	public void membersJoined(ClusterMemberInfo[] clusterMemberInfo) {
		// Only logs; group membership changes through serviceAdded instead.
		if (log.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer().append("membersJoined: ");
			int size = clusterMemberInfo.length;
			for (int n = 0; n < size; n++) {
				sb.append(clusterMemberInfo[n]);
				if (n < size - 1) {
					sb.append(", ");
				}
			}

			log.debug(sb);
		}
	}

	/**
	 * Only logs; names of departed servers stay in the groups, and liveness is checked later by
	 * discovery when a name is used.
	 */
	public void membersLeft(ClusterMemberInfo[] clusterMemberInfo) {
		if (log.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer().append("membersLeft: ");
			int size = clusterMemberInfo.length;

			for (int n = 0; n < size; n++) {
				sb.append(clusterMemberInfo[n]);
				if (n < size - 1) {
					sb.append(", ");
				}
			}

			log.debug(sb);
		}
	}

	/******************************************************************************************************************************
	*
	* local methods
	*
	******************************************************************************************************************************/

	protected String getJSessionID(HttpServletRequest req) {
		// Returns the value of the first cookie named exactly JSESSIONID, or null when the request
		// has no cookies or none matches.
		String session_id = null;

		Cookie[] cookies = null;
		if (session_id == null) {
			cookies = req.getCookies();

			if (cookies != null) {
				String name = null;
				for (int i = 0; i < cookies.length; i++) {
					name = cookies[i].getName();
					if (name.equals("JSESSIONID")) {
						session_id = cookies[i].getValue();
						if (log.isDebugEnabled()) {
							log.debug(new StringBuffer().append("Did find JSESSIONID in cookie: ").append(String.valueOf(session_id)).toString());
						}

						return session_id;
					}
				}

				return session_id;
			}
		}

		return session_id;
	}

	/**
	 * Uses the same node-name split as setClusterGroup; addServerName ignores this server's name
	 * and repeated names.
	 */
	public void serviceAdded(ServerBusService service, ClusterServiceDescriptor descriptor) {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer().append("serviceAdded: descriptor.serverName=").append(descriptor.getServerName()).append(", descriptor.nodeName=").append(descriptor.getNodeName()).toString());
		}

		if (getNodeName().equals(descriptor.getNodeName())) {
			secondaryReplicationServerNames.addServerName(descriptor.getServerName());
		} else {
			primaryReplicationServerNames.addServerName(descriptor.getServerName());
		}
	}

	/**
	 * Only logs; removed servers stay in the groups and are filtered by discovery when they are
	 * used.
	 */
	public void serviceRemoved(ServerBusService service, ClusterServiceDescriptor descriptor) {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer().append("serviceAdded: descriptor.serverName=").append(descriptor.getServerName()).append(", descriptor.nodeName=").append(descriptor.getNodeName()).toString());
		}
	}

	/**
	 * Keeps a set for uniqueness and an array snapshot for indexed round-robin; every method
	 * synchronizes on the group, and nextIndex is the round-robin cursor.
	 */
	class ServerNameGroup {
		int nextIndex = 0;
		String[] servers = new String[0];
		Set serverNames = new HashSet();

		/**
		 * Probes at most servers.length names, starting at the cursor, and returns the first one
		 * that discovery finds; the cursor is left just past it. Example: [s2,s3,s4] with the
		 * cursor at 0 and s2 live returns s2, and the next call starts with s3. Returns null when
		 * the group is empty or no name answers. The lock is held during the remote calls.
		 */
		protected synchronized String getNextBackupServerName() {
			ClusterServiceDescriptor csd = clusterGroup.createServiceDescriptor();

			// Iterate over each serverName and verify that it is still valid
			String possibleServerName = null;

			for (int n = 0; n < servers.length; n++) {
				// Wraps the cursor, so probing can start mid-array and still reach the earlier
				// entries.
				if (nextIndex >= servers.length) {
					nextIndex = 0;
				}

				possibleServerName = servers[nextIndex];
				nextIndex++;
				csd.setServerName(possibleServerName);

				if (log.isDebugEnabled()) {
					log.debug(new StringBuffer().append("serviceDescriptor;clustername=").append(csd.getClusterName()).append(",servername=").append(csd.getServerName()).toString());
				}

				try {
					if (clusterGroup.discoverService(q.class, csd) != null) {
						return possibleServerName;
					}
				} catch (IOException ioe) {
					log.warn("Failed to discoverService", ioe);
				}
			}

			return null;
		}

		/**
		 * The array is rebuilt from the set in HashSet order, which can reorder the names, and the
		 * cursor returns to 0 so it stays within the new array.
		 */
		protected synchronized void addServerName(String serverName) {
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer().append("ServerNameGroup.addServerName: ").append(serverName).toString());
			}

			if (getServerName().equals(serverName)) { // Dont add ourself as a possible group member
				return;
			}

			serverNames.add(serverName);
			servers = new String[serverNames.size()];
			serverNames.toArray(servers);
			nextIndex = 0;
		}

		/**
		 * Rebuilds the array and resets the cursor the same way addServerName does.
		 */
		protected synchronized void removeServer(String serverName) {
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer().append("ServerNameGroup.removeServerName: ").append(serverName).toString());
			}

			serverNames.remove(serverName);
			servers = new String[serverNames.size()];
			serverNames.toArray(servers);
			nextIndex = 0;
		}

		/**
		 * Returns the current array itself; since updates replace the array rather than change it,
		 * a caller's array does not change after later adds or removes.
		 */
		protected synchronized String[] getServers() {
			return servers;
		}

		/**
		 * Appends only names not already in the list, so names placed first by the caller keep
		 * their position.
		 */
		protected synchronized void collectServerNamesInto(ArrayList list) {
			if (servers == null) { return; }

			for (int n = 0; n < servers.length; n++) {
				if (!list.contains(servers[n])) {
					list.add(servers[n]);
				}
			}
		}

		/**
		 * Prefixed with Object.toString, so the log line identifies which of the two groups it
		 * shows.
		 */
		public synchronized String toString() {
			StringBuffer sb = new StringBuffer(super.toString());
			sb.append("servers=[");

			if (servers != null) {
				for (int n = 0; n < servers.length; n++) {
					sb.append(servers[n]);
					if (n < servers.length - 1) {
						sb.append(", ");
					}
				}
			}

			sb.append("]");

			return sb.toString();
		}

	}
}
