/*
 * Authenticates users and answers group and membership queries against an LDAP directory through
 * JNDI. authenticate binds with the supplied credentials, either directly with a DN built from the
 * user name attribute and the user base DN, or, when subtree search is on, by first searching
 * anonymously for matching entries and then trying a bind for each one. User and group principals
 * are kept in two weakly keyed caches, and the setters that change the directory layout reset
 * those caches through init(). Group, member and listing queries take the password held by the
 * LDAP principal in the current subject, open a fresh context with it and close it when done. If a
 * login fails or a principal does not come from this realm, the call is passed to a fallback realm
 * found by name in the realm registry, when one is set; mutating operations such as createUser
 * throw UnsupportedOperationException.
 */
package com.obnefen.eas.security.auth.service;

import com.obnefen.eas.api.j.a.a;
import com.obnefen.eas.api.service.SecurityService;
import com.obnefen.eas.security.EASGroupPrincipal;
import com.obnefen.eas.security.EASPrincipal;
import com.obnefen.eas.security.EASRealmRegistry;
import com.obnefen.eas.security.SecurityContext;

import java.beans.beancontext.BeanContextServices;
import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;
import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Category;

/**
 * EAS Security realm with LDAP backend.
 * 
 * Uses LDAP for authentication and authorization.
 */
public class LDAPRealm implements SecurityService
{

    /**
     * Shared with the nested principal classes, which log through it when a lazy group lookup
     * fails.
     */
    private static final Category log = Category.getInstance(LDAPRealm.class);

    protected String name;

    /**
     * The path after the host is the provider base DN, which getAbsUserBaseDN and
     * getAbsGroupBaseDN append to the configured base DNs; with these defaults the absolute user
     * base is "ou=People,dc=acme,dc=example".
     */
    protected String providerURL = "ldap://localhost:389/dc=acme,dc=example";

    protected String userNameAttribute = "cn";

    protected String userBaseDN = "ou=People";

    protected String groupBaseDN = "ou=Groups";

    protected String groupNameAttribute = "cn";

    protected String groupMemberAttribute = "member";

    /**
     * Computed lazily and kept; null means "recompute on next use", and init() sets it back to
     * null.
     */
    protected String absUserBaseDN;

    protected String absGroupBaseDN;

    /**
     * Held as the string "true" or "false", because setSSLEnabled normalises every other input to
     * "false".
     */
    protected String sslEnabled = "false" ;

    /**
     * timeToLive and timeToLiveMS are kept in step by setTimeToLive; createCachedUser applies an
     * expiry only when the millisecond value is above zero.
     */
    protected String timeToLive = "-1" ;
    protected long timeToLiveMS = -1 ;

    /**
     * Chooses how getContext finds the user's DN: an anonymous subtree search followed by binds
     * (true) or a direct bind with a DN built from the name (false).
     */
    protected boolean searchUserSubtree = false ;

    /**
     * Null means the JNDI connect timeout property is left unset; the value is passed to JNDI as
     * text in milliseconds.
     */
    protected String connectTimeout ;

    /**
     * Checked in authenticateLDAPImpl before the cache or the server is used.
     */
    protected boolean acceptBlankPassword = false ;

    /**
     * Maps user name to LDAPUserPrincipal. The keys are weak, so an entry can disappear once
     * nothing else refers to the name string, and the synchronized wrapper makes each single get,
     * put and remove atomic.
     */
    protected Map userCache = Collections.synchronizedMap(new WeakHashMap());

    /**
     * Maps group name to LDAPGroupPrincipal; group entries carry no expiry.
     */
    protected Map groupCache = Collections.synchronizedMap(new WeakHashMap());

    /**
     * Realm name only; getFallbackRealm resolves it through the registry on every call.
     */
    protected String fallbackRealm = null ;

    
    /**
     * Forgets the derived DNs and every cached principal, so that lookups after a layout change
     * never use DNs or names built from the old settings.
     */
    private void init()
    {
        absUserBaseDN = null;
        absGroupBaseDN = null;
        userCache.clear();
        groupCache.clear();
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setProviderURL(String providerURL)
    {
        this.providerURL = providerURL;
        init();
    }

    public String getProviderURL()
    {
        return providerURL;
    }

    public void setUserNameAttribute(String userNameAttribute)
    {
        this.userNameAttribute = userNameAttribute;
        init();
    }

    public String getUserNameAttribute()
    {
        return userNameAttribute;
    }

    public void setUserBaseDN(String userBaseDN)
    {
        this.userBaseDN = userBaseDN;
        init();
    }

    public String getUserBaseDN()
    {
        return userBaseDN;
    }

    public void setGroupNameAttribute(String groupNameAttribute)
    {
        this.groupNameAttribute = groupNameAttribute;
        init();
    }

    public String getGroupNameAttribute()
    {
        return groupNameAttribute;
    }

    public void setGroupBaseDN(String groupBaseDN)
    {
        this.groupBaseDN = groupBaseDN;
        init();
    }

    public String getGroupBaseDN()
    {
        return groupBaseDN;
    }

    public void setGroupMemberAttribute(String groupMemberAttribute)
    {
        this.groupMemberAttribute = groupMemberAttribute;
        init();
    }

    public String getGroupMemberAttribute()
    {
        return groupMemberAttribute;
    }

    /**
     * Any value other than a case-insensitive "true", null included, disables SSL. Unlike the
     * layout setters, this one leaves the caches as they are.
     */
    public void setSSLEnabled(String sslEnabled)
    {
    	if( "true".equalsIgnoreCase( sslEnabled ) )
    	{
    		this.sslEnabled = "true" ;
    	}
    	else
    	{
    		this.sslEnabled = "false" ;
    	}
    }

    public String getSSLEnabled()
    {
        return sslEnabled;
    }

    /**
     * Null or anything other than a case-insensitive "true" turns subtree search off; the caches
     * are reset because cached users hold DNs found by the old mode.
     */
    public void setSearchUserSubtree( String searchUserSubtree )
    {
    	this.searchUserSubtree = "true".equalsIgnoreCase(searchUserSubtree);
    	init() ;
    }

    public void setAcceptBlankPassword( String acceptBlank )
    {
    	this.acceptBlankPassword = "true".equalsIgnoreCase(acceptBlank);
    }
    
    /**
     * String concatenation turns the boolean into "true" or "false".
     */
    public String getAcceptBlankPassword()
    {
        return "" + acceptBlankPassword;
    }
    
    public String getSearchUserSubtree()
    {
    	return "" + this.searchUserSubtree ;
    }

    /**
     * An empty string is stored as null, so no timeout property is sent; null stays null and any
     * other text is kept as given.
     */
    public void setConnectTimeout(String timeoutMS)
    {
    	if( timeoutMS != null && timeoutMS.length() == 0 )
    	{
    		this.connectTimeout = null ;
    	}
    	else
    	{
    		this.connectTimeout = timeoutMS ;
    	}
    }

    public String getConnectTimeout()
    {
    	return this.connectTimeout ;
    }

    /** Sets the name of another realm to be used as a 'fallback' if the 
     *  LDAP server cannot be reached or the LDAP lookup fails. 
     */
    public void setFallbackToDefaultFilebasedRealm( String name )
    {
    	// Null and the empty string both clear the fallback; any other name is stored with
    	// surrounding whitespace trimmed.
    	if( name == null || "".equals( name ) )
    	{
    		this.fallbackRealm = null ;
    	}
    	else
    	{
			this.fallbackRealm = name.trim() ;
    	}
    }
    
    public String getFallbackToDefaultFilebasedRealm()
    {
    	return this.fallbackRealm ;
    }

		public void addMember(String arg0, Principal arg1)
		{
			throw new UnsupportedOperationException("addMember not yet implemented");
		}

    /**
     * Returns an open context authenticated as userName, which the caller must close. In subtree
     * mode a successful bind also caches the user with the DN that was found. A NamingException is
     * thrown when no entry matches, when no bind succeeds, or when a direct bind is refused.
     */
    protected DirContext getContext(String userName, String password) throws NamingException
    {
        Properties env = new Properties();

        //
        // Common properties for LDAP connections
        //

        env.setProperty("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");

        // Pooling lets the many short open-and-close cycles in the query methods reuse
        // connections.
        env.setProperty("com.sun.jndi.ldap.connect.pool", "true");

        env.setProperty("java.naming.provider.url", providerURL);
        
        // Only set when configured; without it JNDI uses its own connect behaviour.
        if( connectTimeout != null )
        {
            if( log.isDebugEnabled() )
            {
            	log.debug( "Setting connect timeout: " + connectTimeout ) ;
            }
        	env.setProperty("com.sun.jndi.ldap.connect.timeout", connectTimeout);
        }

        // Switches the transport to SSL; the provider URL itself is not changed.
        if( "true".equalsIgnoreCase( sslEnabled ) )
        {
        	env.setProperty("java.naming.security.protocol", "ssl");
        }

        //
        // If we need to search for the userDN we have to contact the LDAP in
        // order to search
        // for the userDN check user/password with ldap and userDN for later
        // search in ldap
        //

        if ( this.searchUserSubtree )
        {
        	// The search phase binds anonymously, so the directory must allow anonymous searches
        	// under userBaseDN.
        	env.setProperty("java.naming.security.authentication", "none");

        	if (log.isDebugEnabled()) log.debug("Attempting to create context for anonymous user");

        	DirContext ctx = new InitialDirContext(env);

        	if (log.isDebugEnabled()) log.debug("Succesfully created context for anonymous user");

        	//
            // Try to find user and supplied password is correct
            // If user cant be found with anonymous access, we cant search for others user dn,
    		// so we throw na naming exception
            //
        	
            // Search the LDAP for the user name
            String filter = userNameAttribute + "=" + userName;
        	
            if( log.isDebugEnabled() )
            {
            	log.debug ("getContext(" + userName + ", search base: " + userBaseDN + ", attribute name: " + userNameAttribute + ", attribute value: " + filter );
            }

            SearchControls controls = new SearchControls();
            // Subtree scope also matches users in organisational units nested below userBaseDN.
            controls.setSearchScope( SearchControls.SUBTREE_SCOPE );

            // The user name is passed as a filter argument so that it is escaped
            NamingEnumeration answer = ctx.search(userBaseDN, userNameAttribute + "={0}", new Object[] { userName }, controls );

            // If no users found the right user could not be found
            if( !answer.hasMore() )
            {
            	log.debug("Recursive search found no objects matching " + filter);
            	throw new NamingException("Recursive search found no objects matching " + filter);
            }

            boolean didAuthenticateUserPassword = false ;

            // Try to authenticate user with found userDN and password
            while (answer.hasMore()) {
                SearchResult result = (SearchResult) answer.next();
                String name = result.getName();
                // The result name is relative to the search base, so the configured absolute base
                // is appended; "cn=jdoe,ou=Sales" becomes
                // "cn=jdoe,ou=Sales,ou=People,dc=acme,dc=example" with the defaults.
                String userDN = name + "," + getAbsUserBaseDN();

            	if( log.isDebugEnabled() )
            	{
            		log.debug("Trying authentication with userDN: " + userDN);
            	}

                try
                {
                	// The same env object is reused, so this switches it from anonymous to simple
                	// bind, and each candidate overwrites the previous principal.
                	env.setProperty("java.naming.security.principal", userDN);
                	env.setProperty("java.naming.security.credentials",password);
                	env.setProperty("java.naming.security.authentication", "simple");

                	ctx = new InitialDirContext(env);

                	// The first candidate whose bind succeeds wins; later matches are not tried,
                	// and that user is cached together with its DN and password.
                	didAuthenticateUserPassword = true ;
                	createCachedUser( userName, userDN, password );
                	break ;
                }
                catch( NamingException e )
                {
                	// A refused bind for one candidate is only logged, and the loop goes on to the
                	// next match.
                	log.debug( "Authentication failed: ", e );
                }
            }

			// Reached only when every matching entry refused the password.
			if (!didAuthenticateUserPassword)
			{
				log.debug("Did not authenticate any users");
				throw new NamingException("Did not authenticate");
			}
        
			else
        	{
				return ctx;
			}
        }
        else
        {
        	// Direct bind: "jdoe" becomes "cn=jdoe,ou=People,dc=acme,dc=example" with the
        	// defaults, and Rdn.escapeValue escapes characters such as commas in the name.
        	env.setProperty("java.naming.security.authentication", "simple");
        	env.setProperty("java.naming.security.principal", userNameAttribute + "=" + Rdn.escapeValue(userName) + "," + getAbsUserBaseDN());
        	env.setProperty("java.naming.security.credentials",password);

        	DirContext ctx = new InitialDirContext(env);

        	return ctx;
        }
    }

    protected String getAbsUserBaseDN()
    {
        if (absUserBaseDN == null)
        {
            String url = providerURL;

            if (!url.toUpperCase().startsWith("LDAP://"))
            {
                log.warn("Illegal LDAP url: \"" + url + "\"");
                
                absUserBaseDN = "";
            }
            else
            {
                // A space separates several URLs, so only the first URL's path is used.
                int urlLastChar = url.indexOf(" ");

                if (urlLastChar == -1) urlLastChar = url.length();

                int urlBaseDNChar = url.indexOf("/", "LDAP://".length());

                // With no path, the substring is empty and only userBaseDN is used.
                if (urlBaseDNChar == -1) urlBaseDNChar = urlLastChar;
                else
                    urlBaseDNChar = urlBaseDNChar + 1;

                String providerBaseDN = url.substring(urlBaseDNChar, urlLastChar);

                // Each part is joined only when it is non-empty, so no stray leading or trailing
                // comma is produced.
                if ((providerBaseDN.length() > 0) && (userBaseDN.length() > 0))
                    absUserBaseDN = userBaseDN + "," + providerBaseDN;
                else if (providerBaseDN.length() > 0)
                    absUserBaseDN = providerBaseDN;
                else if (userBaseDN.length() > 0)
                    absUserBaseDN = userBaseDN;
                else
                    absUserBaseDN = "";
               
            }
        }

        return absUserBaseDN;
    }

    protected String getAbsGroupBaseDN()
    {
        if (absGroupBaseDN == null)
        {
            String url = providerURL;

            if (!url.toUpperCase().startsWith("LDAP://"))
            {
                absGroupBaseDN = "";
            }
            else
            {

                int urlLastChar = url.indexOf(" ");

                if (urlLastChar == -1) urlLastChar = url.length();

                int urlBaseDNChar = url.indexOf("/", "LDAP://".length());

                if (urlBaseDNChar == -1)
                    urlBaseDNChar = "LDAP://".length();
                else
                    urlBaseDNChar = urlBaseDNChar + 1;

                String providerBaseDN = url.substring(urlBaseDNChar, urlLastChar);

                if ((providerBaseDN.length() > 0) && (groupBaseDN.length() > 0))
                    absGroupBaseDN = groupBaseDN + "," + providerBaseDN;
                else if (providerBaseDN.length() > 0)
                    absGroupBaseDN = providerBaseDN;
                else if (groupBaseDN.length() > 0)
                    absGroupBaseDN = groupBaseDN;
                else
                    absGroupBaseDN = "";
                
            }
        }

        return absGroupBaseDN;
    }

    /**
     * Returns a valid cached user if there is one; otherwise it returns a new principal that is
     * not put into the cache and has a null DN and no expiry. The password may be null, as it is
     * for principals made by the listing methods.
     */
    protected LDAPUserPrincipal getOrCreateCachedUser(String name, String password)
    {   
        
        LDAPUserPrincipal user = getCachedUser(name);

        if (user == null)
            user = new LDAPUserPrincipal(this,name, password);

        return user;
    }
    
    /**
     * Expiry is absolute: with timeToLiveMS 60000 at time 1,000,000 the entry expires at
     * 1,060,000, and a setting of zero or less stores -1, which never expires. Any earlier entry
     * for the name is replaced.
     */
    protected LDAPUserPrincipal createCachedUser(String name, String userDN, String password)
    {
    	long timeToLive = -1 ;
    	if( this.timeToLiveMS > 0 )
    	{
    		timeToLive = System.currentTimeMillis() + this.timeToLiveMS ;
    	}

    	LDAPUserPrincipal user = new LDAPUserPrincipal(this, name, userDN, password, timeToLive );
    
    	userCache.put(name, user);
        
        return user;
    }

    /**
     * Expired entries are reported as absent but stay in the map until they are removed or
     * overwritten.
     */
    private LDAPUserPrincipal getCachedUser(String name)
    {
    	LDAPUserPrincipal user = (LDAPUserPrincipal) userCache.get(name);
        
    	if( user != null && user.isValid() )
    	{
    		return user;
    	}
    	else
    		return null;
    	
    }

    private LDAPUserPrincipal removeCachedUser(String name)
    {
        return (LDAPUserPrincipal) userCache.remove(name);
    }

    /**
     * Unlike users, a new group principal is stored at once, so later calls for the same name
     * return the same instance.
     */
    protected LDAPGroupPrincipal getOrCreateCachedGroup(String name)
    {
        LDAPGroupPrincipal group = (LDAPGroupPrincipal) groupCache.get(name);

        if (group == null)
        {
            group = new LDAPGroupPrincipal(this, name);
            
            groupCache.put(name, group);
        }

        return group;
    }

    /**
     * Binds as bindUser and searches groupBaseDN for entries whose member attribute equals the
     * user's DN, returning a map of group name to cached group principal. A missing base yields an
     * empty map; other naming errors are logged and rethrown, and the context is closed in every
     * case.
     */
    protected Map groupsForUser(String userName, String bindUser, String userDN, String password) throws NamingException
    {
        DirContext ctx = null;
        HashMap groups = new HashMap();
        
        try
        {
            ctx = getContext(bindUser, password);
        
            // Uses the DN found by a subtree search when there is one; otherwise it builds the DN
            // the way a direct bind does.
            String name = makeGroupsForUserSearch(userName, userDN);
            
            // The false argument makes attribute IDs case-sensitive in this matching set.
            Attributes matchAttrs = new BasicAttributes(false);

            matchAttrs.put(new BasicAttribute(groupMemberAttribute, name));

            if (log.isDebugEnabled())
                log.debug("groupsForUser(" + userName + ", search base: " + groupBaseDN + ", attribute name: " + groupMemberAttribute + ", attribute value: " + name);  
                
            NamingEnumeration results = ctx.search(groupBaseDN, matchAttrs);

            while (results.hasMore())
            {
                SearchResult result = (SearchResult) results.next();
                
                String gname = result.getName();
                
                // When the result's leading RDN uses the name attribute, its value is cut out
                // directly; with "cn", "cn=admins" gives "admins".
                if (gname.startsWith(groupNameAttribute + "="))
                {
                    gname = gname.substring(groupNameAttribute.length() + 1);
                    
                    LDAPGroupPrincipal group = getOrCreateCachedGroup(gname);
                    
                    if (log.isDebugEnabled())
                        log.debug("Found group \"" + gname + "\" for user " + userName);

                    groups.put(gname, group);
                }
                else
                {
                    // Otherwise the name attribute is read from the entry, and every value is
                    // taken, so a multivalued name adds one map entry per value.
                    Attributes attrs = result.getAttributes();
                    
                    Attribute attr = attrs.get(groupNameAttribute);

                    log.debug("SearchResult: " + result.getName());
                    
                    if (attr == null)
                    {
                        log.error("Could not read group name attribute (\"" + groupNameAttribute + "\") from search result");
                        
                        // An entry without the name attribute is skipped instead of failing the
                        // whole search.
                        continue;
                    }

                    NamingEnumeration values = attr.getAll();
                    
                    while (values.hasMore())
                    {
                        gname = (String) values.next();
                        
                        LDAPGroupPrincipal group = getOrCreateCachedGroup(gname);

                        if (log.isDebugEnabled())
                            log.debug("Found group \"" + gname + "\" for user " + userName + " by fetching attribute \"" + groupNameAttribute + "\"");
                            
                        groups.put(gname, group);
                    }
                }
            }
        }
        catch (javax.naming.NameNotFoundException e)
        {
            // A base DN that does not exist is treated as "no groups", not as an error.
            if (log.isDebugEnabled())
                log.debug("No groups found",e);
        }
        catch (NamingException e)
        {
        	log.error( "Error searching groups for user " + userName, e);
      	
            throw e;
        }
        finally
        {
            // ctx is null when getContext threw; errors while closing are ignored so they cannot
            // hide the result or the original exception.
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                }
            }
        }

        return groups;
    }

    /**
     * Gives the value that group entries are expected to hold in their member attribute: the DN
     * found at login, or, failing that, a DN rebuilt from the name, which matches only when users
     * sit directly under the user base.
     */
    protected String makeGroupsForUserSearch( String userName, String userDN )
    {
    	String name;
    	
    	if( userDN != null )
    	{
    		name = userDN;
    	}
    	else
    	{
    		name = userNameAttribute + "=" + Rdn.escapeValue(userName) + "," + getAbsUserBaseDN();
    	}
    	
    	return name;
	}

		/**
		 * Binds as bindUser, finds the group entries whose name attribute equals groupName, and
		 * collects every member value into uncached user principals. A missing base gives an empty
		 * map, and other naming errors are logged and rethrown.
		 */
		private Map usersForGroup(String groupName, String bindUser, String password) throws NamingException
    {
        DirContext ctx = null;
        HashMap users = new HashMap();
        
        try
        {
            ctx = getContext(bindUser, password);
        
            Attributes matchAttrs = new BasicAttributes(false);

            // find members in group
            
            matchAttrs.put(new BasicAttribute(groupNameAttribute, groupName));
        
            if (log.isDebugEnabled())
                log.debug("usersForGroup(" + groupName + ", search base: " + groupBaseDN + ", attribute name: " + groupNameAttribute + ", attribute value: " + groupName);  
                
            NamingEnumeration results = ctx.search(groupBaseDN, matchAttrs);

            while (results.hasMore())
            {
                SearchResult result = (SearchResult) results.next();
                
                Attributes attrs = result.getAttributes();

                Attribute attr = attrs.get(groupMemberAttribute);
                
                NamingEnumeration values = attr.getAll();

                while (values.hasMore())
                {
                    String userDN = (String) values.next();
              
                    // keep only the first RDN of the member DN and strip off the base domain components
                    
                    String postfix = userDN.substring(0, userDN.indexOf(','));
                    
                    // The key is the whole first RDN, so "cn=jdoe,ou=People,dc=acme,dc=example" is
                    // stored as "cn=jdoe", not "jdoe".
                    users.put(postfix, getOrCreateCachedUser(postfix, null));                    
                }
            }
        }
        catch (javax.naming.NameNotFoundException e)
        {
            if (log.isDebugEnabled())
                log.debug("No groups found",e);
        }
        catch (NamingException e)
        {
            log.error("Error searching users for user " + groupName,e);
      	
            throw e;
        }
        finally
        {
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                }
            }
        }

        return users;
    }
    
		/**
		 * Lists the direct children of userBaseDN only, because list is one level deep, and turns
		 * each child into an uncached principal without a password.
		 */
		private Map users(String bindUser, String password) throws NamingException
    {
        DirContext ctx = null;
        HashMap users = new HashMap();
        
        try
        {
            ctx = getContext(bindUser, password);
        
            if (log.isDebugEnabled())
                log.debug("users(base: " + userBaseDN);

            NamingEnumeration results = ctx.list(userBaseDN);

            String prefix = userNameAttribute + "=";
            
            int prefixLen = prefix.length();
        
            while (results.hasMore())
            {
                NameClassPair current = (NameClassPair) results.next();
                
                String fullName = current.getName();
                
                // Removes as many characters as the prefix has, without checking them: with "cn",
                // "cn=jdoe" gives "jdoe".
                String username = fullName.substring(prefixLen);

                users.put(username, getOrCreateCachedUser(username, null));                    
            }
        }
        catch (javax.naming.NameNotFoundException e)
        {
            if (log.isDebugEnabled())
                log.debug("No groups found",e);
        }
        catch (NamingException e)
        {
            log.error("Error searching users", e);
      	
            throw e;
        }
        finally
        {
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                }
            }
        }

        return users;
    }
    
		/**
		 * The group counterpart of users(): it lists the direct children of groupBaseDN and strips
		 * the name-attribute prefix by length, but puts the resulting group principals into the
		 * group cache.
		 */
		private Map groups(String bindUser, String password) throws NamingException
    {
        DirContext ctx = null;
        HashMap groups = new HashMap();
        
        try
        {
            ctx = getContext(bindUser, password);

            if (log.isDebugEnabled())
                log.debug("groups(base: " + groupBaseDN);

            NamingEnumeration results = ctx.list(groupBaseDN);

            String prefix = groupNameAttribute + "=";
            
            int prefixLen = prefix.length();
        
            while (results.hasMore())
            {
                NameClassPair current = (NameClassPair) results.next();
                
                String fullName = current.getName();
                
                String groupname = fullName.substring(prefixLen);

                groups.put(groupname, getOrCreateCachedGroup(groupname));                    
            }
        }
        catch (javax.naming.NameNotFoundException e)
        {
            if (log.isDebugEnabled())
                log.debug("No groups found",e);
        }
        catch (NamingException e)
        {
            log.error("Error searching users", e);
      	
            throw e;
        }
        finally
        {
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                }
            }
        }

        return groups;
    }
    
    /**
     * Returns the first LDAPUserPrincipal in the current subject whose realm equals this instance,
     * or null; getRealm() resolves deserialized principals through the registry before the
     * comparison.
     */
    private LDAPUserPrincipal getLDAPPrincipal()
    {

        Subject subject = SecurityContext.getSubject();
        
        // The principals are copied into an array, so the loop does not iterate the subject's set
        // directly.
        Principal[] principals = new Principal[subject.getPrincipals().size()];

        subject.getPrincipals().toArray(principals);

        for (int i = 0; i < principals.length; i++)
        {
            if ((principals[i] instanceof LDAPUserPrincipal) && LDAPRealm.this.equals(((LDAPUserPrincipal) principals[i]).getRealm()))
            {
                return (LDAPUserPrincipal) principals[i];
            }
        }

        return null;
   }

    /**
     * Surrounds the call to "authenticateLDAPImpl" with a try-catch-block
     * in order to catch any login-exception and reroute the request to the fallback-realm if any.
     */
		public Principal authenticate(String name, String password) throws LoginException {
			try {
				return authenticateLDAPImpl(name, password);
			}
			catch (LoginException e) {
				// The fallback's result is returned as it is, and its own LoginException, if any,
				// propagates in place of the LDAP one.
				if (getFallbackRealm() != null) {
					return getFallbackRealm().authenticate(name, password);
				} else {
					throw e;
				}
			}
		}

		/**
		 * Resolved on every call, so a realm registered after configuration is still found.
		 */
		private SecurityService getFallbackRealm() {
			if (fallbackRealm != null)
				return EASRealmRegistry.getRealm(fallbackRealm);
			return null;
		}

		/**
		 * Checks run in this order: blank password, then a cache hit with an equal password, which
		 * returns without contacting the server, then eviction and a fresh bind. Only a
		 * subtree-search login puts the user into the cache, so in direct-bind mode each login
		 * binds again and returns a new principal.
		 */
		protected Principal authenticateLDAPImpl( String name, String password ) throws FailedLoginException
    {
  		if (!acceptBlankPassword && password.length() == 0)
  		{
  			throw new FailedLoginException("Login failed, blank passwords are not accepted");
  		}

        LDAPUserPrincipal user = getCachedUser( name );

        if( user != null )
        {
        	// Compares against the plain password kept in the cached principal; the outer class
        	// can read this private field of its nested class.
        	if( password.equals( user.password ) )
        	{
        		return user ;
        	}
        }

        DirContext ctx = null;
        
        try
        {
            // Evicting before the bind means that a refused password leaves no entry holding the
            // old one.
            removeCachedUser(name);

            ctx = getContext(name, password);
        
            return getOrCreateCachedUser(name, password);
        }
        catch (NamingException e)
        {
        	if (log.isDebugEnabled()) log.debug(e.getMessage(),e);
            // The message of the naming error is carried in the login exception, which lets
            // authenticate try the fallback.
            throw new FailedLoginException("Login failed: " + e);
        }
        finally
        {
            // The context only proves the credentials, so it is closed whether the bind succeeded
            // or not.
            if (ctx != null)
                try
                {
                    ctx.close();
                }
                catch (NamingException ex)
                {
                }
        }
    }

		public Principal createGroup(String arg0)
		{
			throw new UnsupportedOperationException("createGroup not yet implemented");
		}

		public Principal createUser(String arg0, String arg1)
		{
			throw new UnsupportedOperationException("createUser not yet implemented");
		}
		
    /**
     * The marker interface accepts both user and group principals of an LDAP realm; other
     * principals go to the fallback, and with no fallback an IllegalStateException is thrown.
     */
    public Principal[] getGroups(Principal arg0)
    {
    	if (arg0 instanceof LDAPPrincipalMarker)
    	{
    		return getGroupsLDAPImpl(arg0) ;
    	}
    	
    	if( this.getFallbackRealm() != null )
    	{
    		return this.getFallbackRealm().getGroups(arg0);
    	}
    	
    	throw new IllegalStateException("Principal for getGroups does not belong to this realm");
    }

    /**
     * Queries with arg0's name but binds with the credentials of the LDAP user in the current
     * subject. A missing current user or a naming error is logged and gives an empty array.
     */
    protected Principal[] getGroupsLDAPImpl(Principal arg0)
    {
    	LDAPUserPrincipal user = getLDAPPrincipal();
    
    	if (user == null)
        {
        	log.error("Current user is not an LDAP user or belongs to a different LDAP realm");

        	return new Principal[0];
        }

    	try
    	{
    		Map groups = groupsForUser(arg0.getName(), user.name, user.userDN, user.password);
        
    		Principal[] principals = new Principal[groups.size()];
        
    		groups.values().toArray(principals);
        
    		return principals;
    	}
    	catch (NamingException e)
    	{
    		log.error("Could not get groups for user " + arg0.getName(), e);
        
    		return new Principal[0];
    	}
    }

    public String getHash(String arg0)
    {
    	throw new UnsupportedOperationException("getHash not implemented for LDAP realm");
    }

		/**
		 * Unlike getGroups, this has no fallback path.
		 */
		public Principal[] getMembers(String groupName)
		{
			return getMembersLDAPImpl(groupName);
		}

		/**
		 * Binds with the current subject's LDAP user; it logs and returns an empty array if there
		 * is none or if the search fails.
		 */
		protected Principal[] getMembersLDAPImpl(String groupName)
		{
			LDAPUserPrincipal user = getLDAPPrincipal();

			if (user == null)
			{
				log.error("Current user is not an LDAP user or belongs to a different LDAP realm");

				return new Principal[0];
			}

			try
			{
				Map users = usersForGroup(groupName, user.name, user.password);

				Principal[] principals = new Principal[users.size()];

				users.values().toArray(principals);

				return principals;
			}
			catch (NamingException e)
			{
				log.error("Error searching members of group " + groupName, e);

				return new Principal[0];
			}
		}

	    /**
	     * Never contacts the directory: it returns a cached user or a new uncached principal,
	     * whether or not the user exists.
	     */
	    public Principal getUserPrincipal(String arg0)
	    {
	    	return getOrCreateCachedUser(arg0,null);
	    }

	    /**
	     * Creates and caches the group principal without checking the directory.
	     */
	    public Principal getGroupPrincipal(String arg0)
	    {
	    	return getOrCreateCachedGroup(arg0);
	    }

	    /**
	     * Lists users with the current subject's credentials; a missing LDAP user or a naming
	     * error logs and returns an empty array.
	     */
	    public Principal[] getUserPrincipals()
	    {
	    	LDAPUserPrincipal user = getLDAPPrincipal();

	    	if (user == null)
	    	{
	    		log.error("Current user is not an LDAP user or belongs to a different LDAP realm");

	    		return new Principal[0];
	    	}
     
	    	try
	    	{
	    		Map users = users(user.name, user.password);
        
	    		Principal[] principals = new Principal[users.size()];
        
	    		users.values().toArray(principals);
        
	    		return principals;
	    	}
	    	catch (NamingException e)
	    	{
	    		log.error("Error searching users", e);
        
	    		return new Principal[0];
	    	}
	    }

	    /**
	     * Same pattern as getUserPrincipals, but for the group base.
	     */
	    public Principal[] getGroupPrincipals()
	    {
	    	LDAPUserPrincipal user = getLDAPPrincipal();

	    	if (user == null)
	    	{
	    		log.error("Current user is not an LDAP user or belongs to a different LDAP realm");

	    		return new Principal[0];
	    	}
     
	    	try
	    	{
	    		Map groups = groups(user.name, user.password);
        
	    		Principal[] principals = new Principal[groups.size()];
        
	    		groups.values().toArray(principals);
        
	    		return principals;
	    	}
	    	catch (NamingException e)
	    	{
	    		log.error("Error searching users", e);
        
	    		return new Principal[0];
	    	}
	    }

	    /**
	     * Only user principals are answered here, from the group map that is loaded on first use
	     * and then kept on that principal.
	     */
	    public boolean isMember(String groupName, Principal arg1)
		{
			if( arg1 instanceof LDAPUserPrincipal )
			{
				LDAPUserPrincipal user = (LDAPUserPrincipal) arg1;
				
				return user.getGroups().containsKey(groupName);
			}
			
			if( this.getFallbackRealm() != null )
			{
				return getFallbackRealm().isMember( groupName, arg1 );
			}
			
			throw new IllegalStateException("Principal for isMember does not belong to this realm");
		}

	    /**
	     * Decides on the first Principal the set's iterator yields, and returns false when the
	     * subject holds none.
	     */
	    public boolean isMember(String groupName, Subject subject)
		{
			Set s = subject.getPrincipals();

			Iterator i = s.iterator();

			while (i.hasNext())
			{
				Object p = i.next();

				if (p instanceof Principal)
				{
					Principal principal = (Principal) p;

					return isMember(groupName, principal);
				}
			}

			return false;
		}

		public void removeMember(String arg0, Principal arg1)
		{
			throw new UnsupportedOperationException("removeMember not yet implemented");
		}

		public void removePrincipal(Principal arg0)
		{
			throw new UnsupportedOperationException("removePrincipal not yet implemented");
		}

		public void setPassword(Principal arg0, String arg1)
		{
			throw new UnsupportedOperationException("setPassword not yet implemented");
		}

		/**
		 * Service-provider callbacks: there are no selectors, the realm hands out itself as the
		 * service, and releasing does nothing.
		 */
		public Iterator getCurrentServiceSelectors(BeanContextServices arg0, Class arg1)
		{
			return new ArrayList().iterator();
		}

		public Object getService(BeanContextServices arg0, Object arg1, Class arg2, Object arg3)
		{
			return this;
		}

		public void releaseService(BeanContextServices arg0, Object arg1, Object arg2)
		{
		}

		////////// INNER CLASSES //////////

		static interface LDAPPrincipalMarker {
		}

		/**
		 * EAS user-principal, serializable.
		 * 
		 * This object is bound to an instance of LDAPRealm for all operations involving the 
		 * LDAP server; after deserialization the realm is looked up again by its name.
		 * 
		 * Instances are cached by the realm, see LDAPRealm.getCachedUser(). 
		 */
		static class LDAPUserPrincipal implements EASPrincipal, LDAPPrincipalMarker, a, Serializable
    {
			
			/**
			 * Not serialized; getRealm() restores it from the registry using realmName.
			 */
			protected transient LDAPRealm realm;
        
			/**
			 * Captured at construction, so a realm renamed later is still looked up under the old
			 * name.
			 */
			protected String realmName;
			
			protected String name;

			/**
			 * Null unless a subtree-search login found it.
			 */
			protected String userDN;

			/**
			 * Not serialized, so it is null after deserialization, and also null for principals
			 * made by the listing methods and getUserPrincipal; getGroups binds with it.
			 */
			private transient String password;

			/**
			 * Filled on the first getGroups call and never refreshed for this instance.
			 */
			private Map groups = null ;
        
			/**
			 * Absolute expiry time in milliseconds since the epoch; -1 means it never expires.
			 */
			private long timeToLive = -1 ;
        
			/**
			 * Delegates with a null DN and a null password.
			 */
			LDAPUserPrincipal(LDAPRealm realm, String name)
			{
				this(realm, name, null, null);
			}

			LDAPUserPrincipal(LDAPRealm realm, String name, String userDN, String password)
			{
				this.realm = realm;
				this.realmName = realm.getName();
				this.name = name;
				this.userDN = userDN;
				this.password = password;
			}

			LDAPUserPrincipal(LDAPRealm realm, String name, String userDN, String password, long timeToLiveMS )
			{
				this.realm = realm;
				this.realmName = realm.getName();
				this.name = name;
				this.userDN = userDN;
				this.password = password;
				
				this.timeToLive = timeToLiveMS ;
			}

			/**
			 * Leaves userDN null and the expiry at -1.
			 */
			LDAPUserPrincipal(LDAPRealm realm, String name, String password)
			{
				this.realm = realm;
				this.realmName = realm.getName();
				this.name = name;
				this.password = password;
			}

			/**
			 * The expiry time itself already counts as expired: with 1,060,000 the principal is
			 * valid at 1,059,999 and invalid at 1,060,000.
			 */
			public boolean isValid()
			{
				if( this.timeToLive != -1 )
				{
					if( this.timeToLive <= System.currentTimeMillis() )
					{
						return false ;
					}
				}
				
				return true ;
			}
			
			/**
			 * Binds with this principal's own name and password. On failure it logs and returns
			 * null, and groups stays null, so the next call tries again.
			 */
			Map getGroups()
			{
				if (this.groups == null)
				{
					try
					{
						groups = getRealm().groupsForUser( name, name, userDN, password );
					}
					catch (NamingException e)
					{
						log.error( "Could not get groups for user " + name, e);
					}
				}
				
				return this.groups ;
			}
		
			public boolean implies(Subject subject)
			{
				return false;
			}
        
			public String getName()
			{
				return name;
			}
        
			public String getUserDN()
			{
				return userDN;
			}
        
			/**
			 * After deserialization the realm is fetched from the registry on first use and then
			 * kept.
			 */
			protected LDAPRealm getRealm()
			{
				if (realm == null)
				{
					realm = (LDAPRealm)EASRealmRegistry.getRealm(realmName);
				}
				
				return realm;
			}
			
			public String getRealmName()
			{
				return realmName;
			}
    }

		/**
		 * Holds only a name and its realm; membership is worked out from the user's side through
		 * the user's group map.
		 */
		static class LDAPGroupPrincipal implements EASGroupPrincipal, LDAPPrincipalMarker, a, Serializable
		{
			protected transient LDAPRealm realm;
			
			protected String realmName; 
			protected String name;

			LDAPGroupPrincipal(LDAPRealm realm, String name)
			{
				this.realm = realm;
				this.realmName = realm.getName();
				this.name = name;
			}

			public String getName()
			{
				return name;
			}

			protected LDAPRealm getRealm()
			{
				if (realm == null)
				{
					realm = (LDAPRealm)EASRealmRegistry.getRealm(realmName);
				}
				
				return realm;
			}
			
			public String getRealmName()
			{
				return realmName;
			}

			/**
			 * Uses the first LDAPUserPrincipal found in the subject and its lazily loaded group
			 * map; returns false if the subject has no LDAP user.
			 */
			public boolean implies(Subject subject)
			{
				Set s = subject.getPrincipals();

				Iterator i = s.iterator();

				while (i.hasNext())
				{
					Object p = i.next();

					if (p instanceof LDAPUserPrincipal)
					{
						LDAPUserPrincipal principal = (LDAPUserPrincipal) p;

						return principal.getGroups().containsKey(getName());
					}
				}

				return false;
			}

		}

		/**
		 * Returns the text as last set, or "-1" after unparseable input.
		 */
		public String getTimeToLive()
		{
			return this.timeToLive ;
		}

		/**
		 * "300000" gives a five-minute lifetime; unparseable text, null included, resets both
		 * fields to -1. Only users cached afterwards are affected, because createCachedUser fixes
		 * each expiry when the entry is created.
		 */
		public void setTimeToLive( String timeToLive )
		{
			this.timeToLive = timeToLive ;
			
			try
			{
				this.timeToLiveMS = Long.parseLong( this.timeToLive ) ;
			}
			catch( NumberFormatException e )
			{
				this.timeToLive = "-1" ;
				this.timeToLiveMS = -1 ;
			}
		} 
}
