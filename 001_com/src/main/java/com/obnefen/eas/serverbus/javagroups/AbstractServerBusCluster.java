/*
 * Joins a JGroups channel and keeps a replicated table from each member's Address to its e entry,
 * and uses it to track which servers are in the cluster and which remote service stubs each one
 * publishes. init() must run before anything else: it builds the channel from jgroups.conf or the
 * built-in stack, connects to getGroupName(), installs MembershipListener, drops foreign entries
 * that reuse our server name and puts our own entry. Table notifications and view changes flow
 * through MembershipListener into ServiceManager. ServiceManager diffs each server's stub
 * collection and calls the abstract handleServiceAdded/Removed and handleMembersJoined/Left hooks
 * that subclasses implement. Publishing or revoking a service changes myInfo and re-puts it so the
 * change replicates to the other members.
 */
package com.obnefen.eas.serverbus.javagroups;

import com.obnefen.eas.api.a.StateContext;
import com.obnefen.eas.api.serverbus.ServerBusService;
import com.obnefen.eas.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;
import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.blocks.ReplicatedHashtable;
import org.omg.CORBA.portable.ObjectImpl;

abstract class AbstractServerBusCluster
{
	//-------------------------------------------------------------------------
	// Logging.
	static private final Category log = Category.getInstance(AbstractServerBusCluster.class);

	// Used when no jgroups.conf is found in the config directory.
	static final String fallbackChannelProperties = 
		"UDP(mcast_addr=224.0.0.36;mcast_port=55566;ip_ttl=32;down_thread=false;up_thread=false;mcast_send_buf_size=150000;mcast_recv_buf_size=80000;use_incoming_packet_handler=false;use_outgoing_packet_handler=false):"+
		"PING(timeout=2000;num_initial_members=3;down_thread=false;up_thread=false):"+
		"MERGE2(min_interval=5000;max_interval=10000):"+
		"FD_SOCK(down_thread=false;up_thread=false):"+
		"VERIFY_SUSPECT(timeout=1500;down_thread=false;up_thread=false):"+
		"pbcast.NAKACK(gc_lag=50;retransmit_timeout=600,1200,2400,4800;down_thread=false;up_thread=false):"+
		"UNICAST(timeout=600,1200,2400,4800;down_thread=false;up_thread=false):"+
		"pbcast.STABLE(desired_avg_gossip=20000;down_thread=false;up_thread=false):"+
		"FRAG(frag_size=16000;down_thread=false;up_thread=false):"+
		"pbcast.GMS(join_timeout=5000;join_retry_timeout=2000;shun=false;print_local_addr=false;down_thread=false;up_thread=false):"+
		"pbcast.STATE_TRANSFER(down_thread=false;up_thread=false)";

	//-------------------------------------------------------------------------
	// Service discovery.

	protected ServiceManager serviceManager = null;

	/** A table maintaining a mapping from jgroups Address to services.
	    The table is actually keyed by jgroups Address, but the value
	    is always an instance of e. */
	protected ReplicatedHashtable addr2memberinfo;

	//-------------------------------------------------------------------------
	// Global State.

	protected Vector pendingNewAddresses = new Vector();

	/**
	 * The local node's entry. init() fills in its address, and it is put into the table again
	 * whenever its published stubs change or another member's removal would drop it.
	 */
	protected e myInfo;
	/**
	 * Pushed onto StateContext only while stubs are exported or unexported, and popped again in a
	 * finally block.
	 */
	com.obnefen.eas.api.a.ManagementState globalState;

	//-------------------------------------------------------------------------
	AbstractServerBusCluster(e member_info,com.obnefen.eas.api.a.ManagementState gState)
		throws Exception
	{
		// Set global identity state.
		globalState	 	= gState;
		myInfo = member_info;

		// The constructor creates no channel, so addr2memberinfo stays null until init() runs; no
		// table-backed method may be called before that.
		serviceManager = new ServiceManager();
	}


	protected void init()
		throws Exception
	{
		JChannel channel;

		// Null means jgroups.conf is absent or could not be read.
		String props = loadChannelProperties();

		if (props == null) {
			// use default
			props = fallbackChannelProperties;
		}

		try {
			channel = new JChannel(props);
		} catch (Exception e) {
			// The full property string is logged before rethrowing, so a malformed jgroups.conf
			// can be located.
			log.error("Unable to initialize jgroups using config '"+props+"'", e);
			throw e;
		}

		// The table is built on the channel only after it has connected to the group.
		channel.connect(this.getGroupName());
		addr2memberinfo = new ReplicatedHashtable(channel,10000);
		synchronized(addr2memberinfo)
		{
			// myInfo.address must be set here, before removeDups(), because duplicate detection
			// compares addresses.
			myInfo.address = (Address)addr2memberinfo.getChannel().getLocalAddress();
			addr2memberinfo.addNotifier(new MembershipListener());
		}


		// Make sure that there are no duplicate entries of server names.
		removeDups();


		synchronized(addr2memberinfo)
		{
			// Just in case this is the first time member set up; add ourself.
			Address myKey = (Address)addr2memberinfo.getChannel().getLocalAddress();
			// Our entry is put only after duplicates are cleared, so a stale entry from another
			// address with our server name cannot remain beside it.
			addr2memberinfo.put(myKey, myInfo);
		}


		// Seeds activeAddresses from the current view; later view changes rebuild it in
		// _viewChange.
		serviceManager.syncActiveAddresses();
		serviceManager.printMemberInfo();
	}

	private String loadChannelProperties()
	{
		// Only the config directory is searched; if the file is missing, the method returns null
		// and init() falls back to the built-in stack.
		File jgFile = new File(Util.getConfigDir(), "jgroups.conf");
		if (jgFile.exists()) {
			try {
				FileInputStream inp = new FileInputStream(jgFile);
				InputStreamReader input = new InputStreamReader(inp);
				BufferedReader reader = new BufferedReader(input);

				// The file length is only a starting capacity. Because line breaks are dropped,
				// the result is never longer than the file.
				StringBuffer buffer = new StringBuffer((int)jgFile.length());
				String tmp;
				while ((tmp = reader.readLine()) != null) {
					// a line starting with a space is joined to the previous one with ';'
					if (tmp.startsWith(" ")) buffer.append(';');
					// Every line is trimmed, so indentation disappears. For example, the lines
					// "UDP(a=1" and "  b=2):" become "UDP(a=1;b=2):", and a line with no leading
					// space is appended directly with no separator.
					buffer.append(tmp.trim());
				}

				if (log.isDebugEnabled())
					log.debug("Loaded "+jgFile.getPath()+": "+buffer.toString());

				return buffer.toString();

			} catch (IOException e) {
				// A read error is logged and not rethrown, so control reaches the null return and
				// the fallback stack is used.
				log.error("Problem loading "+jgFile.getPath(), e);
			}
		}

		// .. no, resort to everything is default
		return null;
	}


	/**  Check for dups on server names. There should be at most one of each server name.
	 *  Non-unique server names must be removed.
	 */
	protected void removeDups()
	{
		if (log.isDebugEnabled())
			log.debug("Checking for dups...");

		synchronized(addr2memberinfo)
		{
			Iterator iter = addr2memberinfo.values().iterator();
			while(iter.hasNext())
			{
				e member_info = (e) iter.next();

				// A duplicate is an entry with our server name but a different address; our own
				// entry always passes this test and is kept.
				if ( myInfo.serverName.equals(member_info.serverName) &&
					!myInfo.address.equals(member_info.address) )
				{
					// Found a dup: remove it.

					if (log.isDebugEnabled())
						log.debug("  Removing dup: "+member_info.toString());

					addr2memberinfo.remove(member_info.address);
				}
			}
		}
	}



	//-------------------------------------------------------------------------
	// Pattern match of member infos allows us to track services
	private class MembershipListener
		implements ReplicatedHashtable.Notification
	{
		/**
		 * Each callback is run inside doPrivileged, so the listener code runs with this class's
		 * own permissions whatever code sits higher up the JGroups thread's call stack.
		 */
		public void entryRemoved(final Object key)
		{
			AccessController.doPrivileged(new PrivilegedAction() { public Object run() {
					_entryRemoved(key);
					return null;
				}});
		}
		void _entryRemoved(Object key)
		{
			if (log.isDebugEnabled()) log.debug("ReplicatedHashtable >> Removed " + key);

			// Pending addresses are retried on every table event, because a joined member's entry
			// may replicate only after its view join was seen.
			checkPendingNewAddresses();

			if (key instanceof e)
			{
				e removed = (e)key;
				// If the removed entry carries our own address, myInfo is put back, so a removal
				// of our entry from elsewhere is undone at once.
				if (myInfo.address.equals(removed.address))
				{
					synchronized(addr2memberinfo)
					{
						addr2memberinfo.put(myInfo.address, myInfo);
					}
				}

				// The removed value is passed as the new state, so its stubs are diffed against
				// the participant's current collection.
				serviceManager.updateServices(removed.address, removed);
			}
		}

		public void entrySet(final Object key, final Object value)
		{
			AccessController.doPrivileged(new PrivilegedAction() { public Object run() {
					_entrySet(key, value);
					return null;
				}});
		}
		void _entrySet(Object key, Object value)
		{
			if (log.isDebugEnabled()) log.debug("ReplicatedHashtable >> Put: " + "key=" + key + ", value="+value);

			/*
				Skip test for address, it's a fresh table, we want to be sure.
				We will handle the MemberInfo for ourself in entryRemoved()
			*/

			checkPendingNewAddresses();

			if (value instanceof e)
			{
				e set = (e)value;
				// A foreign entry that reuses our server name is deleted from the table instead of
				// being registered; it is the same rule removeDups() applies, enforced for entries
				// arriving later.
				if ( myInfo.serverName.equals(set.serverName) &&
					!myInfo.address.equals(set.address) )
				{
					synchronized(addr2memberinfo)
					{
						addr2memberinfo.remove(set.address);
					}
				}
				else
				{
					// Every other entry is keyed by the Address under which it was put, not by the
					// entry's own address field.
					serviceManager.updateServices((Address)key, (e)value);
				}
			}
		}

		private void checkPendingNewAddresses()
		{
			/*
				Gotcha: the other members have their own view of things. When joining a group,
					it's not sufficient to know that a new member has joined, but we need
					their services too. But the may have been noticed on the other member
					before we have the services. We address this issue by testing if they
					have services in this method. If they do not, we stack the address in
					"pendingNewAddresses". Later we try again.
			*/
			synchronized(pendingNewAddresses)
			{
				if (pendingNewAddresses.size() > 0)
				{
					// The queue is copied and cleared before retrying, because addressesJoined
					// adds still-unknown addresses back onto the same Vector. For example, with
					// [A, B] pending and only A's entry now present, A is handled and B ends up
					// queued again.
					Vector clonedPendingAddresses = (Vector)pendingNewAddresses.clone();
					pendingNewAddresses.clear();
					addressesJoined(clonedPendingAddresses);
				}
			}
		}

		public void viewChange(final Vector joins, final Vector leaves)
		{
			AccessController.doPrivileged(new PrivilegedAction() { public Object run() {
					_viewChange(joins, leaves);
					return null;
				}});
		}
		void _viewChange(Vector joins, Vector leaves)
		{
			// Joins are handled before leaves, and activeAddresses is then rebuilt from the
			// channel view so it matches the view whatever the incremental calls did.
			if (joins != null && joins.size() > 0)
			{
				printView(joins);
				addressesJoined(joins);
			}
			if (leaves != null && leaves.size() > 0)
			{
				printView(leaves);
				addressesLeft(leaves);
			}

			serviceManager.syncActiveAddresses();
			serviceManager.printMemberInfo();
		}
		void printView(Vector update)
		{
			if (log.isDebugEnabled())
			{
				Iterator iter = update.iterator();
				while(iter.hasNext())
					log.debug("  "+iter.next());
			}
		}

		public void contentsSet(Map new_entries)
		{
			throw new UnsupportedOperationException("NYI - New in JGroups-2.2");
		}
	}

	//-------------------------------------------------------------------------
	protected final void addressesJoined(Vector additions)
	{
		// Addresses without an entry are queued for a retry. Those with one first have their known
		// services reported through addressJoined and are then reported together in one
		// handleMembersJoined call.
		ArrayList list = new ArrayList();

		for(int i=0; i < additions.size(); i++)
		{
			Address address = (Address)additions.get(i);
			e member_info = serviceManager.getMemberInfo(address);

			if (member_info == null)
			{
				pendingNewAddresses.add(address);
			}
			else
			{
				if (member_info != null)
					list.add(member_info);

				serviceManager.addressJoined(address);
			}
		}

		// The hook is not called when no joined address had an entry yet.
		if (list.size() > 0)
		{
			e[] members = new e[list.size()];
			list.toArray(members);
			handleMembersJoined(members);
		}
	}

	/** Used to notify any registered listeners that a member has just joined */
	protected abstract void handleMembersJoined(e[] members);

	//-------------------------------------------------------------------------
	protected final void addressesLeft(Vector update)
	{
		// There is one slot per leaving address. A slot is null when the table has no entry for
		// it, and the lookup happens before addressLeft runs.
		e[] members = new e[update.size()];
		for(int i=0; i < update.size(); i++)
		{
			Address address = (Address)update.get(i);
			members[i] = serviceManager.getMemberInfo(address);
			serviceManager.addressLeft(address);
		}

		handleMembersLeft(members);
	}

	protected abstract void handleMembersLeft(e[] members);



	/** Used to retrieve groupname for jgroups cluster that should be joined */
	protected abstract String getGroupName();

	//-------------------------------------------------------------------------
	protected abstract void handleServiceAdded(g info, Object svc);
	protected abstract void handleServiceRemoved(g info, Object svc);

	//-------------------------------------------------------------------------
	// INNER CLASS SERVICE MANAGER

	class ServiceManager
	{
		/**
		 * Bookkeeping for one server name: the last entry seen for it and the stub collection
		 * currently attributed to it.
		 */
		final class Participant
		{
			e memberInfo;
			f services;
			Participant(e inf) {
				memberInfo = inf;
				services = new f();
			}
		}

		// Known participants, keyed by servername
		HashMap servername2participant = new HashMap();

		/**
		 * Addresses in the current view. Discovery by active server names answers only for servers
		 * whose address is in this set and has a table entry.
		 */
		HashSet activeAddresses = new HashSet();

		/**
		 * Participants are keyed by server name, so an entry arriving from a new address under a
		 * known name updates the same participant. The old and new stub collections are diffed in
		 * both directions; for example, old {S1,S2} and new {S2,S3} give added [S3] and removed
		 * [S1].
		 */
		synchronized void updateServices(Address key, e val)
		{
			if (log.isDebugEnabled()) log.debug("ServiceManager.updateServices; address=" + key + ", memberInfo=" + val);

			/*
				We may get services from a participant before we even know its server name.
				Nonetheless, the participant object needs to be created for bookkeeping.
			*/
			Participant participant = null;
			// The participant is created here if this server name has not been seen before; no
			// services have been reported for it yet.
			synchronized(servername2participant)
			{
				participant = (Participant)servername2participant.get(val.serverName);
				if (participant == null)
				{
					participant = new Participant(val);
					servername2participant.put(val.serverName, participant);
				}
			}

			/*
				Detect removed or added stubs
			*/

			ArrayList added = new ArrayList();
			ArrayList removed = new ArrayList();

			synchronized(participant)
			{
				Iterator iter;
				iter = participant.services.iterator();
				while (iter.hasNext())
				{
					ObjectImpl stub = (ObjectImpl)iter.next();
					// Membership is decided by containsStub, not by equals on the collection.
					if (!val.services.containsStub(stub))
					{
						if (log.isDebugEnabled()) log.debug("updateServices(), detected removed service: ");
						removed.add(stub);
					}
				}

				iter = val.services.iterator();
				while (iter.hasNext())
				{
					ObjectImpl stub = (ObjectImpl)iter.next();
					if (!participant.services.containsStub(stub))
					{
						if (log.isDebugEnabled()) log.debug("updateServices(), detected added service: ");
						added.add(stub);
					}
				}

				// Install updated information
				participant.services = val.services;
				participant.memberInfo = val;
			}


			// One descriptor, built from the newly installed entry and the local cluster name, is
			// shared by all hook calls of this update. The hooks run after the participant lock is
			// released.
			g sdesc = new g();
			sdesc.serverName = participant.memberInfo.serverName;
			sdesc.clusterName = myInfo.clusterName;
			sdesc.nodeName = participant.memberInfo.nodeName;

			int i;
			for( i = 0; i < added.size(); i++)
			{
				AbstractServerBusCluster.this.handleServiceAdded(sdesc, added.get(i));
			}
			for( i = 0; i < removed.size(); i++)
			{
				AbstractServerBusCluster.this.handleServiceRemoved(sdesc, removed.get(i));
			}
		}


		synchronized Address getAddressForServer(String serverName)
		{
			e member = getMemberInfo(serverName);
			if (member != null)
			{
				return member.address;
			}
			return null;
		}

		synchronized Participant getParticipant(String serverName)
		{
			return (Participant)servername2participant.get(serverName);
		}

		/**
		 * Reads the replicated table, unlike the server-name overload, which reads the participant
		 * map. A participant is not removed here when its entry goes, so the two lookups can
		 * disagree.
		 */
		synchronized e getMemberInfo(Address address)
		{
			e ret;
			synchronized(addr2memberinfo)
			{
				ret = (e)addr2memberinfo.get(address);
			}

			return ret;

		}
		synchronized e getMemberInfo(String serverName)
		{
			Participant p = getParticipant(serverName);
			if (p != null)
			{
				return p.memberInfo;
			}
			return null;
		}

		synchronized f getServiceCollection(String serverName)
		{
			Participant p = getParticipant(serverName);
			if (p != null)
				return p.services;

			if (log.isDebugEnabled()) log.debug("ServiceManager.getServiceCollection(): serverName="+serverName+" --> NULL");
			return null;
		}


		/**
		 * Server names are gathered into a set, so several active addresses with the same name
		 * yield one name.
		 */
		synchronized Set getActiveServerNames()
		{
			HashSet ret = new HashSet();
			Iterator itr;
			synchronized(activeAddresses)
			{
				itr = activeAddresses.iterator();
				while(itr.hasNext())
				{
					Object addr = itr.next();
					e member = null;
					synchronized(addr2memberinfo)
					{
						member = (e)addr2memberinfo.get(addr);
					}
					if (member != null)
						ret.add(member.serverName);
				}
			}
			return ret;
		}

		synchronized Set getServerNames()
		{
			return servername2participant.keySet();
		}

		/**
		 * Searches every known server name, active or not, and returns the first match in the
		 * HashMap's unspecified iteration order.
		 */
		synchronized g getServiceDescriptor(Object svc)
		{
			Iterator serverNamesItr = getServerNames().iterator();
			while(serverNamesItr.hasNext())
			{
				String serverName = (String)serverNamesItr.next();
				e member = getMemberInfo(serverName);
				if (containsService(serverName, svc))
				{
					g ret = new g();
					ret.serverName = serverName;
					ret.clusterName = myInfo.clusterName;
					ret.nodeName = member.nodeName;
					return ret;
				}
			}
			return null;
		}

		synchronized g[] getServiceDescriptors(Class type)
		{
			// Whether several matching stubs on one server yield one entry depends on how g
			// defines equals and hashCode.
			Set<g> mapset = new HashSet<g>();

			Iterator serverNameItr = getActiveServerNames().iterator();
			while(serverNameItr.hasNext())
			{
				String onServerName = (String)serverNameItr.next();

				Collection services = getServiceCollection(onServerName);
				if (services != null)
				{
					Iterator itr = services.iterator();
					while(itr.hasNext())
					{
						Object svc = itr.next();
						// Matching is by the runtime class of each stub, so any stub that
						// implements or extends type qualifies.
						if (type.isAssignableFrom(svc.getClass()))
						{
							e member = getMemberInfo(onServerName);
							g ret = new g();
							ret.clusterName = myInfo.clusterName;
							ret.serverName = onServerName;
							ret.nodeName = member.nodeName;
							mapset.add(ret);
						}
					}
				}
			}

			g[] result = new g[mapset.size()];
			mapset.toArray(result);
			return result;
		}



		/*** Query objects. Note: Does not respond for dead objects **/
		synchronized boolean containsService(String serverName, Object svcStub)
		{
			f services = getServiceCollection(serverName);
			if (services != null)
				return services.containsStub((ObjectImpl)svcStub);

			return false;
		}

		/**
		 * Returns the first assignable stub in the collection's iteration order, or null if the
		 * server is unknown or has none.
		 */
		synchronized ServerBusService discoverService(Class type, String serverName)
		{
			if (log.isDebugEnabled()) log.debug("ServiceManager.discoverService(): type="+type.getName()+", serverName="+serverName);

			Collection services = getServiceCollection(serverName);
			if (services != null)
			{
				Iterator itr = services.iterator();
				while(itr.hasNext())
				{
					ServerBusService svc = (ServerBusService)itr.next();

					if (log.isDebugEnabled()) log.debug("looking at class="+svc.getClass().getName());

					if (type.isAssignableFrom(svc.getClass()))
					{
						if (log.isDebugEnabled()) log.debug("ServiceManager.discoverService(): result="+svc);

						return svc;
					}
				}
			}

			if (log.isDebugEnabled()) log.debug("ServiceManager.discoverService(): result=NULL");
			return null;
		}

		synchronized ServerBusService discoverService(Class type, g serviceDescriptor)
		{
			// A descriptor with a server name looks only at that server; without one, every active
			// server is tried in set order until one matches.
			if (serviceDescriptor.serverName != null)
				return discoverService(type, serviceDescriptor.serverName);
			else
			{
				Iterator onServerItr = getActiveServerNames().iterator();
				while(onServerItr.hasNext())
				{
					String onServer = (String)onServerItr.next();
					ServerBusService svc = discoverService(type, onServer);
					if (svc != null)
						return svc;
				}

			}
			return null;
		}

		synchronized void collectServices(Class type, String serverName, Collection result)
		{
			Collection services = getServiceCollection(serverName);
			if (services != null)
			{
				Iterator itr = services.iterator();
				while(itr.hasNext())
				{
					ServerBusService svc = (ServerBusService)itr.next();

					if (type.isAssignableFrom(svc.getClass()))
					{
						result.add(svc);
					}
				}
			}
		}

		/**
		 * The same selection as discoverService, but all matches are collected; an empty array
		 * means none were found.
		 */
		synchronized ServerBusService[] discoverServices(Class type, g serviceDescriptor)
		{
			Collection result = new ArrayList();
			if (serviceDescriptor.serverName != null)
			{
				collectServices(type, serviceDescriptor.serverName, result);
			}
			else
			{
				Iterator onServerItr = getActiveServerNames().iterator();
				while(onServerItr.hasNext())
				{
					String onServerName = (String)onServerItr.next();
					collectServices(type, onServerName, result);
				}
			}

			ServerBusService[] array = new ServerBusService[result.size()];
			result.toArray(array);
			return array;
		}

		/**
		 * Removes the whole table entry of every active server that holds the stub, not just the
		 * stub itself; the removal replicates and triggers entryRemoved on the members.
		 */
		synchronized void discardDiscoveredService(Object svc)
		{
			Iterator serverNameItr = getActiveServerNames().iterator();
			while(serverNameItr.hasNext())
			{
				String serverName = (String)serverNameItr.next();
				if (containsService(serverName, svc))
				{
					synchronized(addr2memberinfo)
					{
						addr2memberinfo.remove(getAddressForServer(serverName));
					}
				}
			}
		}

		/*** Maintain the list of active addresses. Synchronize it with the ReplicatedHashtable **/
		protected synchronized void syncActiveAddresses()
		{
			// The set is cleared and refilled from the channel's view members, so addresses that
			// have left the view are dropped from it.
			Object obj_addr = null;
			synchronized(addr2memberinfo)
			{
				Iterator iter = addr2memberinfo.getChannel().getView().getMembers().iterator();
				synchronized(activeAddresses)
				{
					activeAddresses.clear();
					while(iter.hasNext())
					{
						obj_addr = iter.next();
						activeAddresses.add(obj_addr);
					}
				}
			}
		}

		/**
		 * Stubs already recorded for the joining server are replayed through handleServiceAdded,
		 * with a descriptor built from its table entry.
		 */
		protected synchronized void addressJoined(Address address)
		{
			synchronized(activeAddresses)
			{
				activeAddresses.add(address);
			}

			e member = getMemberInfo(address);
			if (member != null)
			{
				String val = member.serverName;
				if (val != null)
				{
					Collection services = getServiceCollection(val);
					if (services != null)
					{
						Iterator itr = services.iterator();
						g updater = new g();
						updater.serverName = member.serverName;
						updater.clusterName = myInfo.clusterName;
						updater.nodeName = member.nodeName;
						while(itr.hasNext())
						{
							ServerBusService svc = (ServerBusService)itr.next();
							AbstractServerBusCluster.this.handleServiceAdded(updater, svc);
						}
					}
				}
			}
		}

		/**
		 * The address leaves the active set first. Its recorded stubs are then reported as
		 * removed, but the participant and its table entry stay in place.
		 */
		protected synchronized void addressLeft(Address address)
		{
			synchronized(activeAddresses)
			{
				activeAddresses.remove(address);
			}

			String serverName = null;
			e member = getMemberInfo(address);
			if (member != null)
			{
				serverName = member.serverName;
			}
			if (serverName != null)
			{
				e onServer = getMemberInfo(address);
				Collection services = getServiceCollection(serverName);
				if (services != null)
				{
					// Tell everybody cached services are now dead...
					g updater = new g();
					updater.serverName = onServer.serverName;
					updater.clusterName = myInfo.clusterName;
					updater.nodeName = onServer.nodeName;
					Iterator itr = services.iterator();
					while(itr.hasNext())
					{
						ServerBusService svc = (ServerBusService)itr.next();
						AbstractServerBusCluster.this.handleServiceRemoved(updater, svc);
					}
				}
			}
		}

		synchronized public void printMemberInfo()
		{
			// Strings are built only when debug logging is on, so this is a no-op otherwise.
			if (log.isDebugEnabled())
			{
				StringBuffer buf = new StringBuffer();
				e info;
				synchronized(addr2memberinfo)
				{
					buf.append(AbstractServerBusCluster.this.getGroupName()+" MemberInfo Dump:");
					Iterator iter = addr2memberinfo.values().iterator();
					while(iter.hasNext())
					{
						buf.append("\n\t");
						info = (e)iter.next();
						buf.append(info.toString());
					}
				}
				log.debug(buf.toString());
				buf.setLength(0);

				buf.append("Active server names: ");
				synchronized(activeAddresses)
				{
					Iterator itr = activeAddresses.iterator();
					while(itr.hasNext())
					{
						buf.append(" ");
						buf.append(itr.next().toString());
					}
				}
				log.debug(buf.toString());
			}
		}
	}

	public void discardDiscoveredService(Class type, Object svc)
	{
		// Only the stub is used to find the servers to discard.
		serviceManager.discardDiscoveredService(svc);
	}

	/**
	 * A null result means no matching stub was found, according to the rules of
	 * ServiceManager.discoverService.
	 */
	protected ServerBusService _discoverService(Class type, g sdesc)
		throws IOException
	{

		ServerBusService ret = serviceManager.discoverService(type, sdesc);

		if (log.isDebugEnabled()) log.debug("_discoverService(), type="+type.getName()+", serviceDescriptor="+sdesc+" --> result="+ret);

		return ret;
	}

	protected ServerBusService[] _discoverServices(Class type, g sdesc)
		throws IOException
	{
		return serviceManager.discoverServices(type, sdesc);
	}

	/**
	 * Only active servers contribute descriptors.
	 */
	protected g[] _discoverServiceDescriptors(Class type)
	{
		return serviceManager.getServiceDescriptors(type);
	}


	protected void _publishService(ServerBusService svc, g sdesc)
		throws IOException
	{
		try
		{
			// The state must be on StateContext while the object is exported and converted to a
			// stub; the finally block pops it even if the export fails.
			StateContext.pushState(globalState);
			PortableRemoteObject.exportObject(svc);
			myInfo.publishServiceStub(PortableRemoteObject.toStub(svc));
		}
		finally
		{
			StateContext.popState();
		}

		synchronized(addr2memberinfo)
		{
			// Putting myInfo again replicates the new stub, so every member's entrySet diffs it in
			// as an added service.
			addr2memberinfo.put(myInfo.address, myInfo);
		}
	}

	/**
	 * The array has one slot per active server name, filled from the participant's last entry.
	 */
	protected e[] _getMembers()
	{
		e[] ret = (e[]) null;

		Set serverNames = serviceManager.getActiveServerNames();

		Iterator itr = serverNames.iterator();

		ret = new e[serverNames.size()];
		int i = 0;
		while(itr.hasNext())
		{
			String serviceName = (String)itr.next();
			ret[i] = serviceManager.getMemberInfo(serviceName);
			i++;
		}
		return ret;
	}



	public void revokeService(com.obnefen.eas.api.serverbus.ServerBusService svc)
		throws IOException
	{
		if (log.isDebugEnabled()) log.debug("revokeService: type="+svc.getClass().getName()+", "+svc);

		try
		{
			StateContext.pushState(globalState);
			// The stub is taken and withdrawn before the object is unexported, the reverse of the
			// publish order.
			myInfo.revokeServiceStub(PortableRemoteObject.toStub(svc));
			PortableRemoteObject.unexportObject(svc);
		}
		finally
		{
			StateContext.popState();
		}

		synchronized(addr2memberinfo)
		{
			// The re-put replicates the shortened stub collection, so every member's
			// updateServices reports the stub as removed.
			addr2memberinfo.put(myInfo.address, myInfo);
		}
	}
}
