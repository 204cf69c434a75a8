package com.obnefen.eas.web.container;

import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * <p>
 * This class implements <code>HttpSessionContext</code> by delegating to a
 * session map.
 * 
 * @see HttpSessionContext
 */
public class SessionMapContext implements HttpSessionContext
{
    //**************************************************
    // Instance Fields
    //**************************************************
    /**
     * map of session objects by session id
     */
    Map sessionMap;

    //**************************************************
    // Initializers
    //**************************************************

    /**
     * constructor
     */
    SessionMapContext(Map sessionMap)
    {
        // The map is used directly, not copied. Sessions added to or removed from it show up in
        // this context.
        this.sessionMap = sessionMap;
    }

    //**************************************************
    // Interface Methods
    //**************************************************    

    /**
     * @see HttpSessionContext
     */
    public HttpSession getSession(String sessionId)
    {
        return (HttpSession) sessionMap.get(sessionId);
    }

    /**
     * @see HttpSessionContext
     */
    public Enumeration getIds()
    {
        // Copies the ids while holding the map's monitor. Writers that also lock the map cannot
        // change it between size() and toArray(), and the returned enumeration is unaffected by
        // later changes.
        synchronized (sessionMap)
        {
            // use an array to avoid concurrent modifications exceptions
            Set idSet = sessionMap.keySet();
            String[] idArray = new String[idSet.size()];
            idSet.toArray(idArray);
            // return an enumeration of the array
            return com.obnefen.util.CollectionUtil.createEnumeration(idArray);
        }
    }
}
