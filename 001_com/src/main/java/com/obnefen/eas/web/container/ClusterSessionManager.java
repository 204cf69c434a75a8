package com.obnefen.eas.web.container;

import com.obnefen.eas.api.serverbus.ClusterGroup;
import com.obnefen.eas.api.serverbus.ServerBus;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.web.container.a.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * Session manager for a cluster. The primary server named in the request's cluster cookie owns a
 * session. On any other server the session is fetched from a backup or from the newest copy in the
 * cluster, and from then on it is kept in this server's id2session. After each invocation the
 * replication strategy receives the session.
 */
public class ClusterSessionManager extends SessionManager
{
    //**************************************************
    // Static Fields
    //**************************************************
    private static final Category log = Category.getInstance(ClusterSessionManager.class);

    //**************************************************
    // Instance Fields
    //**************************************************
    protected String sysContainerName;
    protected ServerBus serverBus;
    protected ClusterGroup clusterGroup;
    protected com.obnefen.eas.web.container.a.c replicationStrategy;

    //**************************************************
    // Initializers
    //**************************************************

    ClusterSessionManager(EasWebApplication webApp, String sysContainerName, ServerBus serverBus)
            throws Exception
    {
        // Order matters here. The strategy must exist before joining, because joinClusterGroup
        // takes it. The strategy only gets the group after the join returns. Any exception from
        // either step leaves the constructor.
        super(webApp);
        this.sysContainerName = sysContainerName;
        this.serverBus = serverBus;

        // create the replication strategy
        this.replicationStrategy = new com.obnefen.eas.web.container.a.ClusterSessionReplicator(this, sysContainerName);

        // register this server in the cluster group as well
        clusterGroup = serverBus.joinClusterGroup(sysContainerName, replicationStrategy);
        // assign the clusterGroup to the replication strategy 
        replicationStrategy.setClusterGroup(clusterGroup);
    }

    //**************************************************
    // Overwritten super Methods
    //**************************************************

    /**
     * Please see docs for ancestor implementaion.
     */
    public void shutdown()
    {
        // The ancestor shuts down first. Nulling the strategy makes a repeated shutdown skip it.
        super.shutdown();

        // shutdown the associated replication strategy
        if (replicationStrategy != null)
        {
            replicationStrategy.shutdown();
            replicationStrategy = null;
        }
    }

    /**
     * Please see docs for ancestor implementation.
     */
    public b lookupSession(String sessionId, boolean createFlag, HttpServletRequest request, HttpServletResponse response)
    {
        // check cluster-spesific cookie 
        a clusterCookieInfo = replicationStrategy.createCookieInfo(request.getCookies());
        // Lookup order: with no primary in the cookie, create locally. With another server as
        // primary, try the backups, then all servers, then create. With this server as primary,
        // try id2session, then create. Every returned session has been put in id2session and has
        // had beforeInvocation called. Null is returned only when nothing was found and createFlag
        // is false.
        String primaryServer = clusterCookieInfo.getPrimaryServerName();

        if (log.isDebugEnabled())
        {
            StringBuffer msg = new StringBuffer();
            msg.append("lookupSession: begin; create=");
            msg.append(createFlag);
            msg.append(", cookieInfo.primaryServer=");
            msg.append(clusterCookieInfo.getPrimaryServerName());
            msg.append(", cookieInfo.backupServers=");
            String[] bkp = clusterCookieInfo.getBackupServerNames();
            if (bkp != null)
            {
                for (int i = 0; i < bkp.length; i++)
                {
                    msg.append(bkp[i]);
                    msg.append(" ");
                }
                log.debug(msg.toString());
            }
        }

        // A missing primary name means the client holds no cluster cookie, so no server is asked
        // for a copy.
        if (primaryServer == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug("No ClusterCookie (== no session) => create it local");
            }

            // no existing session on any server
            if (createFlag)
            {
                // The session is registered under the map lock before beforeInvocation, so a
                // concurrent lookup with the same id on this server finds it.
                g session = new g(this, sessionId, super.webApp);
                session.setCookieInfo(clusterCookieInfo);
                synchronized (super.id2session)
                {
                    super.id2session.put(sessionId, session);
                }
                session.beforeInvocation(request, response);
                return session;
            }
            else
            {
                // no session may be created now
                return null;
            }
        }

        // Names are compared with equals, so this must match the form the strategy writes into the
        // cookie. Otherwise every request takes the fail-over path.
        String thisServer = getThisServerName();

        // do we serve as primary server ?
        if (!thisServer.equals(primaryServer))
        {
            if (log.isDebugEnabled())
            {
                log.debug("we are not primary server, do fail over, our server name: " + thisServer + " , primary server name: " + primaryServer);
            }

            // try to fail over to one of the backup servers
            g session = fetchSessionFromBackupServer(sessionId, clusterCookieInfo);
            if (session != null)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("the session exists on a backup server");
                }

                // we have a local copy of the session
                // we need to:
                // a) update the cookie info
                // b) give the session a local entry in the session hash-map

                // update the last access time
                session.updateAccessTime();

                // The fetched copy carries the cookie info of the current request into the cluster
                // cookie written for the response.
                session.setCookieInfo(clusterCookieInfo);
                synchronized (super.id2session)
                {
                    super.id2session.put(sessionId, session);
                }
                session.beforeInvocation(request, response);
                return session;

            }
            else
            {

                if (log.isDebugEnabled())
                {
                    log.debug("the session does not exist on a backup server so we"
                            + " try and to find it on all the other servers in the cluster");
                }

                // Primary and backup servers have been checked; look for the
                // session on all other servers in the cluster.

                session = findAndFetchNewestSession(sessionId, clusterCookieInfo);
                if (session != null)
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("the session existed on another server in the cluster");
                    }

                    // we have a local copy of the session
                    // See comments above

                    // update the last access time
                    session.updateAccessTime();

                    synchronized (super.id2session)
                    {
                        super.id2session.put(sessionId, session);
                    }
                    session.beforeInvocation(request, response);
                    return session;
                }
                else
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("the session does not exist in any server in the cluster");
                    }

                    // session does not exist on any server
                    if (createFlag)
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug("session does not exist on any server and create == true");
                        }

                        // Provide the session as local session in this server's
                        // session-hash-map id2session.
                        session = new g(this, sessionId, super.webApp);
                        session.setCookieInfo(clusterCookieInfo);
                        synchronized (super.id2session)
                        {
                            super.id2session.put(sessionId, session);
                        }
                        session.beforeInvocation(request, response);
                        return session;
                    }
                    else
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug("session does not exist on any server and create == false");
                        }

                        // no session may be created now 
                        return null;
                    }
                }
            }
        }
        else
        {
            // we are primary server, look in local cache    
            if (log.isDebugEnabled())
            {
                log.debug("we are primary server (normal model)");
            }
            g session = null;
            synchronized (super.id2session)
            {
                // Entries are cast to g. insertSession and this class only ever put g values.
                session = (g) super.id2session.get(sessionId);
            }
            // Null here covers both a never-created id and a timed-out session that was removed.
            if (session != null)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("session allready exist");
                }

                // update the last access time
                session.updateAccessTime();

                // update cluster cookie with newest info
                // (backup servers may change)	
                session.setCookieInfo(clusterCookieInfo);
                // return found local session
                session.beforeInvocation(request, response);
                return session;
            }
            else
            {
                if (log.isDebugEnabled())
                {
                    log.debug("session does not exist (never created or timed out)");
                }

                // session does not exist
                if (createFlag)
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("create new session");
                    }

                    // session has to be created
                    session = new g(this, sessionId, super.webApp);
                    session.setCookieInfo(clusterCookieInfo);
                    synchronized (super.id2session)
                    {
                        super.id2session.put(sessionId, session);
                    }
                    session.beforeInvocation(request, response);
                    return session;
                }
                else
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("create == false");
                    }

                    // no session may be created now 
                    return null;
                }
            }
        }
    }

    /**
     * Set the cluster spesific cookie to the response. Please see docs for implementation.
     */
    public void beforeWriteResponseHeaders(HttpServletRequestImpl request, HttpServletResponseImpl response)
    {
        // let the replication strategy write the cluster cookie for the cached session
        replicationStrategy.writeClusterCookie((g) request.getCachedSession(), request, response);
    }

    /**
     * Returns the name of this server.
     */
    protected String getThisServerName()
    {
        return Util.getServerName();
    }

    /**
     * Ask the clients backup servers, if our request can fail-over. 
     * 
     * @param sessionId
     *          The id of the session.
     * @param clusterCookieInfo
     *          Info from the clients cookie. 
     * 
     * @return
     *          The session fetched from a backup server or null.
     */
    protected g fetchSessionFromBackupServer(String sessionId, a clusterCookieInfo)
    {
        // Null means no backup named in the cookie returned the session. The caller then searches
        // the whole cluster.
        g session = replicationStrategy.fetchSessionFromBackupServer(sessionId, clusterCookieInfo);
        if (session != null)
        {
            // fetched copy, therefore also set transiants
            ((AbstractWebSession) session).webApplication = super.webApp;
            ((AbstractWebSession) session).sessionManager = this;
        }
        return session;
    }

    /**
     * Try to fetch the newest copy of the session from the servers in the cluster.
     *  
     * @param sessionId
     * @param cookieInfo
     * @return Session from any (alive) server or null
     */
    protected g findAndFetchNewestSession(String sessionId, a cookieInfo)
    {
        // Null means no reachable server holds the session. The caller then creates one or returns
        // null according to createFlag.
        g session = replicationStrategy.findAndFetchNewestSession(sessionId, cookieInfo);

        // fetched copy, therefore also set transiants
        if (session != null)
        {
            ((AbstractWebSession) session).webApplication = super.webApp;
            ((AbstractWebSession) session).sessionManager = this;
        }

        return session;
    }

    /**
     * Please see docs for ancestor implementation.
     */
    public void insertSession(String sessionId, b abstractSession)
    {
        // Any session that is not a g fails this cast before the ancestor sees it.
        AbstractWebSession clusterSession = (g) abstractSession;

        // set the transiants before handing the session to the ancestor
        clusterSession.webApplication = super.webApp;
        clusterSession.sessionManager = this;

        super.insertSession(sessionId, abstractSession);
    }

    /**
     * Only logs. No replication work happens before an invocation.
     */
    protected void beforeInvocation(g session, HttpServletRequest request, HttpServletResponse response)
    {
        if (log.isDebugEnabled())
        {
            log.debug(new StringBuffer().append("beforeInvocation: session=").append(session).toString());
        }
    }

    /**
     * Please see docs for ancestor implementation.
     */
    protected void afterInvocation(g session, HttpServletRequest request, HttpServletResponse response)
    {
        if (log.isDebugEnabled())
        {
            log.debug(new StringBuffer().append("afterInvocation - BEGIN: session=").append(session).toString());
        }

        // Every invocation ends by handing the session to the strategy, together with the request
        // and response.
        replicationStrategy.replicate(session, request, response);

        if (log.isDebugEnabled())
        {
            log.debug("afterInvocation: END");
        }
    }

    /**
     * Puts all session objects in this session manager into the replica space
     * of the server <code>serverId</code>.
     * 
     * @return false if the replica space could not be reached or a session could not be stored.
     */
    protected boolean replicateAllSessionTo(String serverId)
    {
        // One failed session does not stop the loop. The remaining sessions are still sent and
        // false is reported at the end.
        boolean ok = (true);

        // Get replica space of the remote server (may fail -> return to caller)
        com.obnefen.eas.api.b.q replicaSpace = null;
        try
        {
            // Failing to reach the remote replica space aborts before any session is sent.
            replicaSpace = com.obnefen.eas.cluster.replication.a.getReplicaSpace(clusterGroup, serverId, sysContainerName);
        }
        catch (Exception e)
        {
            log.error("Error while performing planned failover. Could not get remote replicaSpace on host: " + serverId);
            return false;
        }

        // add session 
        for (String sessionID : (Set<String>) super.id2session.keySet())
        {
            g session = (g) super.id2session.get(sessionID);

            // store the serialized session in the remote replica space
            try
            {
                // The servlet timeout is in seconds and the replica space gets milliseconds, for
                // example 1800 s becomes 1800000. The int product overflows above 2147483 seconds,
                // and a negative interval stays negative.
                replicaSpace.put(session.getId(), toByteArray(session), (session.getMaxInactiveInterval() * 1000));
            }
            catch (RemoteException e)
            {
                ok = false;
            }
            catch (IOException iox)
            {
                ok = false;
            }
            catch (IllegalStateException iox)
            {
                ok = false;
            }
        }

        return ok;
    }

    /**
     * Uses Java serialization, so every object reachable from the session must be Serializable.
     * Otherwise writeObject throws an IOException.
     */
    protected byte[] toByteArray(Object source) throws IOException
    {
        ByteArrayOutputStream byteBuffer = null;
        ObjectOutputStream objectBuffer = null;

        try
        {
            byteBuffer = new ByteArrayOutputStream();
            objectBuffer = new ObjectOutputStream(byteBuffer);
            objectBuffer.writeObject(source);
            return byteBuffer.toByteArray();
        }
        finally
        {
            if (objectBuffer != null)
                objectBuffer.close();
            if (byteBuffer != null)
                byteBuffer.close();
        }
    }

}
