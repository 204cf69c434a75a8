package com.obnefen.eas.jms;

import com.obnefen.eas.api.container.NamingService;
import com.obnefen.eas.api.metamodel.SecurityRealm;
import com.obnefen.eas.security.EASRealmRegistry;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.InvalidClientIDException;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.transaction.TransactionManager;

import org.apache.log4j.Category;

public class JMSProviderImpl implements w {
	static Category log=Category.getInstance(JMSProviderImpl.class.getName());
	
	SecurityRealm realm = null;
	String realmName="default";

	static final int MAX_CLIENT_ID_LENGTH = 16;

	JMSKernlet kernlet;
    com.obnefen.eas.api.a.ManagementState globalState;
    
	JMSProviderImpl(JMSKernlet kernlet) {
		this.kernlet = kernlet;
        globalState=com.obnefen.eas.api.a.StateContext.getState();
		// Creating the dispatcher starts its thread.
		getDispatcher();
	}
    
    /**
     * Establishes a connection for the given calling machine to a JMS provider supporting multiplexing.
     * @param client a remote or local {@link y} to which the {@link d}s are to be delivered.
     * @param user the user making the request. 
     * @param password the password of the user making the request.
     * @return the new {@link A} 
     * @throws JMSException in the case of configuration or provider errors.
     * @throws JMSSecurityException in the case of authentication errors.
     */
    public A connect(y client, String clientID, boolean isDurable,boolean isTopicSession,
                                                        String user, String password) throws JMSException {
    	try {
            // The pushed global state is popped in the finally block, so the caller's state is
            // restored even when authentication or registration throws.
            com.obnefen.eas.api.a.StateContext.pushState(globalState);
            return connect0(client, clientID, isDurable, isTopicSession, user, password);
        }
        finally {
    	    com.obnefen.eas.api.a.StateContext.popState();
    	}
    }
    
    private A connect0(y client, String clientID, boolean isDurable,boolean isTopicSession,
            String user, String password) throws JMSException  {
    	Subject subject = new Subject();
        try {
        	log.debug("user=" + user + "; realm=" + realmName);
            // Login fills the fresh subject with the authenticated principals; only a subject that
            // passed login reaches session creation.
            login(subject, realmName, user, password);
        } catch (LoginException e) {
        	log.debug("JMS login failed", e);
            // The login failure is wrapped as a JMSSecurityException with the original exception
            // linked, so callers see an authentication error rather than a provider error.
            JMSException je=new JMSSecurityException("cannot authenticate");
            je.setLinkedException(e);
            throw je;
        }
        return connect(client, clientID, isDurable, isTopicSession, subject);
    }

	/**
	 * Establishes a connection for the given calling machine to a JMS provider supporting multiplexing.
	 * No credentials are given, so there is no subject and the connection is refused.
	 * @param client a remote or local {@link y} to which the {@link d}s are to be delivered.
	 * @throws RemoteException in the case that this method is used and an
	 * error occur in the RPC mechanism of the implementation.
	 * @throws JMSException in the case of configuration or provider errors.
	 * @throws JMSSecurityException in the case of authentication errors.
	 * @return the new {@link A} 
	 */
    public A connect(y client, String clientID, boolean isDurable,boolean isTopicSession) throws 
                                                    RemoteException, JMSException {
    	try {
            com.obnefen.eas.api.a.StateContext.pushState(globalState);
            return connect0(client, clientID, isDurable, isTopicSession);
        }
        finally {
    	    com.obnefen.eas.api.a.StateContext.popState();
    	}
    }
    
    private A connect0(y client, String clientID, boolean isDurable,boolean isTopicSession) throws 
    JMSException {
    	// Passing a null subject makes the connection always fail with JMSSecurityException.
    	return connect(client, clientID, isDurable, isTopicSession,(Subject)null);
    }
    
    
    /**
     * Creates and registers a provider session for the client authenticated as the given subject.
     */
	private A connect(y client, String clientID, boolean isDurable,boolean isTopicSession,
			Subject subject) throws JMSException {
		// Recorded before a client ID is generated, so the session knows whether the ID came from
		// the caller or from the provider.
		boolean generated=clientID==null;
		
		// The subject is checked before an ID is generated, so a refused connection never advances
		// the generated-ID counter.
		if (subject==null) { 
			throw new JMSSecurityException("no current subject");
		}
        if (clientID==null) {
            clientID=generateClientID();
        }
        // Generated IDs are limited too: once the counter reaches nine digits, "client:" plus the
        // number exceeds 16 characters and is rejected.
        if (clientID.length()>MAX_CLIENT_ID_LENGTH) {
            throw new InvalidClientIDException("client id is limited to 16 characters");
        }
        // An ID already in use may be taken over only if its previous client no longer answers.
        if (sessions.containsKey(clientID)) {
            if (!closeStaleClient(clientID)) {
                throw new InvalidClientIDException("client id \""+clientID+"\" in use");
            }
        }
        Subject sub=subject;
        W ses=new W(sub,this,client,clientID, 
                            generated, isDurable,isTopicSession);
        // The check above and this put are not one atomic step, so two concurrent connects with
        // the same ID can both pass the check and the later put replaces the earlier session.
        sessions.put(clientID, ses);
        return ses;
	}
    
    /**
     * Returns true when the ID is free or its old client failed an empty probe delivery and was
     * closed; returns false while the old client still responds.
     */
    boolean closeStaleClient(String clientID) throws JMSException {
        if (sessions.containsKey(clientID)) {
            W old=(W)sessions.get(clientID);
            try {
                y client=old.client;
                if (client==null) {
                    throw new JMSException("internal error");
                }
                // An empty delivery serves as a liveness probe and carries no messages.
                client.deliver(new d[0]);
                // deliver to the client succeeded, thus the client is alive, so disallow reuse.
                return false;
            }
            catch (RemoteException e) {
                try {
                    old.close();
                }
                catch (JMSException x) {
                    // A close failure is only logged, because the ID is still released for reuse.
                    log.warn("error closing stale client - ignored",x);
                }
                // deliver to the client failed, so the client is dead or no longer available, so allow reuse.
                return true;
            }
        }
        else {
            return true;
        }
    }
    
	/**
	 * Keyed by client ID, holding the W session registered for each connected client.
	 */
	Map sessions=Collections.synchronizedMap(new HashMap());
	
	int clientID=0;
	/**
	 * Synchronized so concurrent connects never receive the same number.
	 */
	synchronized String generateClientID() {
		return "client:" + (clientID++);
	}

    private void login(final Subject subject, final String realmName, 
                       final String name, final String password) 
                                                throws LoginException {
        // Login runs as a privileged action so the login configuration is read with this code's
        // permissions, not the caller's; the exception is returned out of the action and rethrown.
        LoginException x=(LoginException)AccessController.doPrivileged(new PrivilegedAction() {
            public Object run () {
                try {
                    LoginContext lc = 
                        new LoginContext("EASSERVER",subject,new com.obnefen.util.E(name,password));
                    lc.login(); 
                    return null;
                }
                catch (Exception e) {
                    // Any failure is returned here; only a LoginException is expected, since the
                    // cast on return would fail for other types.
                    return e;
                }
            }
        });
        if (x!=null) {
            throw x;
        }
    }
    void clientDisconnected(String clientID) {
    	// Removing first makes a second disconnect for the same ID a no-op.
    	W ses = (W) sessions.remove(clientID);
    	if(ses == null) {
    		return;
    	}
    	try {
			// Marked inactive before unexporting, so the dispatcher stops enqueueing and
			// delivering to this session.
			ses.isActive = false;
			PortableRemoteObject.unexportObject(ses);
		} catch (NoSuchObjectException ignored) {}
    }
    
    y getClient(String clientID) {
		W ses = (W) sessions.get(clientID);
		if(ses == null) {
			return null;
		}
		// An inactive session yields no client, so the dispatcher skips it.
		if(!ses.isActive) {
			return null;
		}
    	
		return ses.client;
    }

    W getSession(String id) {
    	return (W) sessions.get(id);
    }
    /**
     * Seeded from the clock so IDs from a restarted provider tend to start above earlier ones.
     */
    long nextMSGID=System.currentTimeMillis();
    /**
     * Reserves count consecutive IDs and returns the first; for example, nextMSGID 1000 and count
     * 3 return 1000 and leave 1003.
     */
    synchronized long allocateMSGID(int count) {
        long mid=nextMSGID;
        nextMSGID+=count;
        return mid;
    }
    
    long nextCID=System.currentTimeMillis();
    synchronized long allocateCID(int count) {
        long cid=nextCID;
        nextCID+=count;
        return cid;
    }
    
    DBManager dbm;
    DestinationManager dmanager;
    SubscriptionManager smanager;
    Dispatcher dispatcher;
    
    /**
     * Not synchronized, unlike the other lazy getters, so concurrent first calls may create more
     * than one DBManager.
     */
    DBManager getDBManager() {
    	if (dbm==null) {
    		dbm=new DBManager(this);
    	}
    	return dbm;
    }

    synchronized DestinationManager getDestinationManager() {
    	if (dmanager==null) {
    		dmanager=new DestinationManager(this);
    	}
    	return dmanager;
    }

    synchronized SubscriptionManager getSubscriptionManager() {
    	if (smanager==null) {
    		smanager = new SubscriptionManager(this);
    	}
    	return smanager;
    }
	     
    synchronized Dispatcher getDispatcher() {
    	if (dispatcher==null) {
    		dispatcher = new Dispatcher(this);
    	}
    	return dispatcher;
    }

    // configuration
    String jndiName = "jms/JMSProvider";
	public void setJndiName(String jndiName) {
        this.jndiName=jndiName;
    }
    public String getJndiName() {
        return jndiName;
    }
    NamingService getNamingService() {
        return kernlet.getNamingService();
    }
	String dataSourceName = "jdbc/SystemDB";
	String dataSourceUser = null;
	String dataSourcePassword = null;
   
    public String getDataSourceName() {
		return dataSourceName;
	}
    public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}
	public String getDataSourcePassword() {
		return dataSourcePassword;
	}
	public void setDataSourcePassword(String dataSourcePassword) {
		this.dataSourcePassword = dataSourcePassword;
	}
	public String getDataSourceUser() {
		return dataSourceUser;
	}
	public void setDataSourceUser(String dataSourceUser) {
		this.dataSourceUser = dataSourceUser;
	}
	/**
	 * The realm is looked up once and cached; a later setAuthorizationRealm does not replace an
	 * already cached realm.
	 */
	SecurityRealm getSecurityRealm() {
	    if (realm==null) {
	        realm = (SecurityRealm)EASRealmRegistry.getRealm(realmName);
	    }    
	    return realm;
	}
    void setAuthorizationRealm(String realmName) {
        this.realmName=realmName;
    }
	void addSecurityConstraint(JmsDestination dest, String rolename, String realmname, List categoryList) {
	    // A null realm name falls back to the provider's configured realm.
	    if (null==realmname) {
	        realmname = realmName;
	    }
	    SecurityRealm realm =  (SecurityRealm) EASRealmRegistry.getRealm(realmname);
		getSecurityManager().addSecurityConstraint(dest, rolename, realm, categoryList);
	}

    
	Authorizer secman=null;

    Authorizer getSecurityManager() {
       if (secman==null) {
            secman=new Authorizer(this);
        }
        return secman;
    }
    
    void initDatabase() throws JMSException {
        getDBManager().createTables();
    }
    
    TransactionManager getTransactionManager() {
        return kernlet.getTransactionManager();
    }
    
    void removeDestination(JmsDestination dest) {
        // Uses the field directly, so the subscription manager must already have been created
        // through getSubscriptionManager.
        smanager.removeDestination(dest);
    }
}
