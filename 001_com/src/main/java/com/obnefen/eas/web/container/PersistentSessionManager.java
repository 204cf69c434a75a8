package com.obnefen.eas.web.container;

import com.obnefen.util.dir.DirHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * With persistent sessions enabled, each session is written to its own file at shutdown and read
 * back at init.
 */
public class PersistentSessionManager extends SessionManager
{
    //**************************************************
    // Static Fields
    //**************************************************
    private static final Category log = Category.getInstance(PersistentSessionManager.class);

    final static String SESSION_STATE_DIR = "sessionstate";

    //**************************************************
    // Constructors
    //**************************************************    

    /**
     * constructor
     */
    PersistentSessionManager(EasWebApplication webApp)
    {
        super(webApp);
    }

    //**************************************************
    // Overwritten super Methods
    //**************************************************

    public void init()
    {
        super.init();
        // Stored sessions are loaded only after the ancestor has initialized.
        if (super.webApp.isPersistentSessions())
        {
            // Read in the session state that was written during last shutdown
            loadSessionState();
        }
    }

    public void shutdown()
    {
        if (super.webApp.isPersistentSessions())
        {
            // invalidate expired sessions
            cleanupSessions(false);

            // Store current session state
            storeSessionState();
        }
        else
        {
            cleanupSessions(true);
        }
        // The ancestor shuts down last, after the sessions have been stored.
        super.shutdown();
    }

    protected void loadSessionState()
    {
        synchronized (super.id2session)
        {
            try
            {
                // Each file name in this directory is taken as a session id. That matches
                // storeSessionState, which names each file after its id.
                DirHandle dir = super.webApp.getApplicationRootDir().openDir(SESSION_STATE_DIR);

                // No state -> this was probably the first start
                if (dir != null)
                {
                    String files[] = dir.list();
                    for (int i = 0; i < files.length; i++)
                    {
                        // The session state for this webapp exists
                        String sessionId = files[i];
                        // Any failure here, such as an unreadable file or an unknown class, ends
                        // the whole load at debug level. Sessions already read stay in the map.
                        ObjectInputStream ois = new ObjectInputStream(dir.openFile(sessionId).getInputStream());
                        b session = (b) ois.readObject();
                        // A deserialized session has no web application reference until it is set
                        // again here.
                        session.setWebApp(super.webApp);
                        super.id2session.put(sessionId, session);

                    }
                }

            }
            catch (Exception e)
            {
                log.debug("Failed to read session state for webapp " + super.webApp.getName());
            }
        }
    }

    protected void storeSessionState()
    {
        synchronized (super.id2session)
        {
            // Snapshot taken under the lock, so the map cannot change while the files are written.
            Map.Entry entries[] = new Map.Entry[super.id2session.size()];
            super.id2session.entrySet().toArray(entries);

            // a File is needed to build the ObjectOutputStream for each session
            File dir = null;
            try
            {
                DirHandle d = super.webApp.getApplicationRootDir().createDir(SESSION_STATE_DIR);
                dir = d.getFile();
            }
            catch (IOException iox)
            {
                log.error("Failed to create session state directory");
            }

            // Write each session to its own file
            for (int i = 0; i < entries.length; i++)
            {
                String sessionId = (String) entries[i].getKey();
                b session = (b) entries[i].getValue();

                File sessionFile = new File(dir, sessionId);
                ObjectOutputStream oos = null;
                try
                {
                    oos = new ObjectOutputStream(new FileOutputStream(sessionFile));
                    // A failure for one session is logged, and the remaining sessions are still
                    // written.
                    oos.writeObject(session);
                }
                catch (IOException iox)
                {
                    log.warn("Failed to store session state for session \"" + sessionId + "\"", iox);
                }
                finally
                {
                    if (oos != null)
                        try
                        {
                            oos.close();
                        }
                        catch (IOException iox)
                        {
                        }
                }
            }
        }
    }

    /**
     * Get a valid session object.
     * 
     * <P>If <CODE>createFlag</CODE> is set, a new session object will
     * be created if no session object fitting <CODE>sessionId</CODE>
     * was found; if none is found and <CODE>createFlag</CODE>
     * is not set, a <CODE>null</CODE> value will be returned.  
     * 
     * <P>If a session object could be found, the access time of the
     * session object is updated, and a <CODE>beforeInvocation</CODE> is
     * performed on the returned session.
     */
    public b lookupSession(String sessionId, boolean createFlag, HttpServletRequest request, HttpServletResponse response)
    {
        b session = null;
        synchronized (super.id2session)
        {
            session = (b) super.id2session.get(sessionId);
            if (session != null)
                session.updateAccessTime();

            if (createFlag && session == null)
            {
                // Created under the same lock as the lookup, so concurrent requests with one id
                // share a single new session.
                session = new j(this, sessionId, super.webApp);
                super.id2session.put(sessionId, session);
            }
        }

        // beforeInvocation runs outside the map lock.
        if (session != null)
        {
            // let the session do what it wants to
            session.beforeInvocation(request, response);
        }

        return session;
    }
}
