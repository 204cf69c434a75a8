/*
 * Keeps the realm's users and groups in two sorted maps. load fills them from the realm file, and
 * save writes them back after each change. Every method that reads or changes the maps is
 * synchronized on the realm. Users and groups share one name space, since createUser and
 * createGroup refuse a name used by either. Logins compare the hash of the given password with the
 * stored one, and membership is direct only, with no groups inside groups.
 */
package com.obnefen.eas.security;

import com.obnefen.eas.api.service.SecurityService;
import com.obnefen.eas.util.Util;
import com.obnefen.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Category;

/**
 * A security realm kept in a properties file: "user.NAME" holds the MD5 hash of a user's
 * password (empty while the user has none and cannot log in), "group.NAME" the comma separated
 * names of its members. Unless a file is given, the realm NAME lives in NAME.realm in the
 * server's config directory. Every change is written back at once.
 */
public class FileBasedEASRealm implements SecurityService
{
	static final Category log = Category.getInstance(FileBasedEASRealm.class);

	protected static final String USER_PREFIX = "user.";

	protected static final String GROUP_PREFIX = "group.";

	protected String name;

	protected File realmFile;

	/** User name to password hash. */
	protected TreeMap users = new TreeMap();

	/** Group name to the Set of its member names. */
	protected TreeMap groups = new TreeMap();

	/**
	 * The realm starts empty; after setName, load reads the file that getRealmFile derives from
	 * the name.
	 */
	public FileBasedEASRealm()
	{
	}

	/**
	 * A realm read from the given file; a file that cannot be read is an IllegalStateException.
	 */
	public FileBasedEASRealm(String name, File realmFile)
	{
		this.name = name;
		this.realmFile = realmFile;
		try
		{
			load();
		}
		catch (IOException e)
		{
			// Only the message of the IOException is kept in the new exception.
			throw new IllegalStateException("Unable to read " + realmFile + ": " + e.getMessage());
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public File getRealmFile()
	{
		if (realmFile == null)
		{
			// Derived from the name on first use and kept, so a later setName doesn't move a file
			// already computed.
			realmFile = new File(Util.getFile(Util.CONFIG_DIR), name + ".realm");
		}
		return realmFile;
	}

	/**
	 * Reads the realm file; a missing file is an empty realm.
	 */
	public synchronized void load() throws IOException
	{
		// Clearing first means a reload drops entries no longer in the file, and a missing file
		// leaves the realm empty.
		users.clear();
		groups.clear();
		File file = getRealmFile();
		if (!file.exists())
		{
			return;
		}
		Properties props = new Properties();
		InputStream in = new FileInputStream(file);
		try
		{
			props.load(in);
		}
		finally
		{
			in.close();
		}
		for (Enumeration keys = props.propertyNames(); keys.hasMoreElements();)
		{
			String key = (String) keys.nextElement();
			// Values are trimmed, so a hash written with stray spaces still compares equal.
			String value = props.getProperty(key).trim();
			if (key.startsWith(USER_PREFIX))
			{
				users.put(key.substring(USER_PREFIX.length()), value);
			}
			else if (key.startsWith(GROUP_PREFIX))
			{
				Set members = new HashSet();
				for (StringTokenizer tokens = new StringTokenizer(value, ","); tokens.hasMoreTokens();)
				{
					// Members are trimmed: "group.admins=ann, bob" gives the members "ann" and
					// "bob".
					members.add(tokens.nextToken().trim());
				}
				groups.put(key.substring(GROUP_PREFIX.length()), members);
			}
		}
	}

	/**
	 * Writes the realm file; a failure is an IllegalStateException, since the change is lost.
	 */
	protected synchronized void save()
	{
		// The file is rebuilt from the maps each time, so edits to the file that were not loaded
		// before a change are overwritten.
		Properties props = new Properties();
		for (Iterator it = users.keySet().iterator(); it.hasNext();)
		{
			String user = (String) it.next();
			props.setProperty(USER_PREFIX + user, (String) users.get(user));
		}
		for (Iterator it = groups.keySet().iterator(); it.hasNext();)
		{
			String group = (String) it.next();
			StringBuffer members = new StringBuffer();
			for (Iterator m = ((Set) groups.get(group)).iterator(); m.hasNext();)
			{
				members.append(m.next());
				if (m.hasNext())
				{
					members.append(",");
				}
			}
			props.setProperty(GROUP_PREFIX + group, members.toString());
		}
		File file = getRealmFile();
		// Creates the config directory when it doesn't exist yet.
		file.getParentFile().mkdirs();
		try
		{
			OutputStream out = new FileOutputStream(file);
			try
			{
				props.store(out, "Security realm " + name);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Unable to write " + file + ": " + e.getMessage());
		}
	}

	public synchronized Principal authenticate(String user, String password) throws LoginException
	{
		String hash = (String) users.get(user);
		// An unknown user, an empty hash, a null password and a wrong password all fail the same
		// way, so an empty hash blocks login.
		if ((hash == null) || (hash.length() == 0) || (password == null) || !hash.equals(Md5Util.md5(password)))
		{
			throw new FailedLoginException("Login failed for " + user + " in realm " + name);
		}
		return new DefaultEASPrincipal(user, name);
	}

	public synchronized String getHash(String user)
	{
		return (String) users.get(user);
	}

	public synchronized Principal getUserPrincipal(String user)
	{
		// The principal is created afresh; it equals any other with the same name and realm.
		return users.containsKey(user) ? new DefaultEASPrincipal(user, name) : null;
	}

	public synchronized Principal getGroupPrincipal(String group)
	{
		return groups.containsKey(group) ? new GroupPrincipal(group, name) : null;
	}

	public synchronized Principal[] getGroups(Principal principal)
	{
		List result = new ArrayList();
		for (Iterator it = groups.keySet().iterator(); it.hasNext();)
		{
			String group = (String) it.next();
			// Every group is scanned, and each one that lists the principal's name is returned, in
			// sorted group order.
			if (((Set) groups.get(group)).contains(principal.getName()))
			{
				result.add(new GroupPrincipal(group, name));
			}
		}
		return (Principal[]) result.toArray(new Principal[result.size()]);
	}

	public synchronized boolean isMember(String group, Principal principal)
	{
		// A group principal counts as a member of itself.
		if ((principal instanceof EASGroupPrincipal) && principal.getName().equals(group))
		{
			return true;
		}
		Set members = (Set) groups.get(group);
		return (members != null) && members.contains(principal.getName());
	}

	/**
	 * True when one of the subject's principals of this realm is the group or one of its members.
	 */
	public boolean isMember(String group, Subject subject)
	{
		// Not synchronized itself; each isMember call below locks the realm separately. Principals
		// of other realms are ignored even when their names match.
		for (Iterator it = subject.getPrincipals(EASPrincipal.class).iterator(); it.hasNext();)
		{
			EASPrincipal principal = (EASPrincipal) it.next();
			if (name.equals(principal.getRealmName()) && isMember(group, principal))
			{
				return true;
			}
		}
		return false;
	}

	public synchronized void setPassword(Principal user, String password)
	{
		if (!users.containsKey(user.getName()))
		{
			throw new IllegalArgumentException("No user " + user.getName() + " in realm " + name);
		}
		// The new password is stored as its hash and the file rewritten.
		users.put(user.getName(), Md5Util.md5(password));
		save();
	}

	public synchronized Principal createUser(String user, String password)
	{
		// Checking both maps keeps one name from being both a user and a group.
		if (users.containsKey(user) || groups.containsKey(user))
		{
			throw new IllegalArgumentException("A principal named " + user + " exists in realm " + name);
		}
		users.put(user, Md5Util.md5(password));
		save();
		return new DefaultEASPrincipal(user, name);
	}

	public synchronized Principal createGroup(String group)
	{
		if (users.containsKey(group) || groups.containsKey(group))
		{
			throw new IllegalArgumentException("A principal named " + group + " exists in realm " + name);
		}
		groups.put(group, new HashSet());
		save();
		return new GroupPrincipal(group, name);
	}

	/**
	 * Removes a user or a group; a removed user leaves the groups it was a member of.
	 */
	public synchronized void removePrincipal(String principal)
	{
		// A name is in at most one map, so the groups map is only tried when no user was removed.
		if ((users.remove(principal) == null) && (groups.remove(principal) == null))
		{
			throw new IllegalArgumentException("No principal named " + principal + " in realm " + name);
		}
		// The name is also dropped from every group's members, so a removed user leaves no
		// memberships behind.
		for (Iterator it = groups.values().iterator(); it.hasNext();)
		{
			((Set) it.next()).remove(principal);
		}
		save();
	}

	public synchronized void addMember(String group, String member)
	{
		// The group must exist, but the member name is not checked, so it may be any name; adding
		// an existing member changes nothing but still rewrites the file.
		members(group).add(member);
		save();
	}

	public synchronized void removeMember(String group, String member)
	{
		members(group).remove(member);
		save();
	}

	public synchronized String[] getUserNames()
	{
		// The names come sorted, as users is a TreeMap.
		return (String[]) users.keySet().toArray(new String[users.size()]);
	}

	public synchronized String[] getGroupNames()
	{
		return (String[]) groups.keySet().toArray(new String[groups.size()]);
	}

	public synchronized String[] getMembers(String group)
	{
		Set members = members(group);
		// A copy of the member set, in no particular order.
		return (String[]) members.toArray(new String[members.size()]);
	}

	protected Set members(String group)
	{
		Set members = (Set) groups.get(group);
		if (members == null)
		{
			throw new IllegalArgumentException("No group named " + group + " in realm " + name);
		}
		return members;
	}

	/**
	 * A group of a file based realm.
	 */
	static class GroupPrincipal extends DefaultEASPrincipal implements EASGroupPrincipal
	{
		/**
		 * Group principals are DefaultEASPrincipals too, so they compare by name and realm like
		 * users and are told apart by the EASGroupPrincipal type.
		 */
		GroupPrincipal(String name, String realmName)
		{
			super(name, realmName);
		}
	}
}
