/*
 * Declares the remote management view of one security realm. It covers the description, realm
 * implementation class and extra preferences as get/set pairs, operations to remove and reload the
 * realm, and user and group administration through principal-name strings. Every method may throw:
 * the attribute methods declare RemoteException, while most principal operations declare plain
 * Exception.
 */
package com.obnefen.eas.security;

import com.obnefen.eas.api.management.model.J2EEResource;
import com.obnefen.eas.util.prefs.a;

/**
 * Under the JMX standard-MBean naming rule, a class named SecurityRealmMO implementing this
 * interface exposes Description, RealmClass and ExtraPrefs as attributes and the remaining methods
 * as operations.
 */
public abstract interface SecurityRealmMOMBean extends J2EEResource {
    
    /** set description */
    public abstract void setDescription(java.lang.String p1) throws java.rmi.RemoteException;
    /** return description */
    public abstract java.lang.String getDescription() throws java.rmi.RemoteException;
    
    /** set class */
    public abstract void setRealmClass(java.lang.String p1) throws java.rmi.RemoteException;
    /** return class */
    public abstract java.lang.String getRealmClass() throws java.rmi.RemoteException;
    
    /** extra prefs */
    public abstract void setExtraPrefs(java.util.Map p1) throws java.rmi.RemoteException;

    /**
     * This is the read side of the ExtraPrefs attribute that setExtraPrefs writes.
     */
    public abstract java.util.Map getExtraPrefs() throws java.rmi.RemoteException;
    
    /** Removes this security realm. */
    public abstract void remove() throws java.rmi.RemoteException, a, javax.management.JMException;
    
    /** reload now */
    public abstract void reload() throws java.rmi.RemoteException;

    public abstract java.lang.String getUserPrincipal(java.lang.String p1) throws Exception;
    
    public abstract java.lang.String getGroupPrincipal(java.lang.String p1) throws Exception;

    public abstract java.lang.String createUser(java.lang.String p1, java.lang.String p2) throws Exception;
    
    public abstract void setPassword(java.lang.String p1, java.lang.String p2) throws Exception;
    
    public abstract java.lang.String createGroup(java.lang.String p1) throws Exception;
    
    public abstract void removePrincipal(java.lang.String p1) throws Exception;
    
    public abstract void addMember(java.lang.String p1, java.lang.String p2) throws Exception;
    
    public abstract void removeMember(java.lang.String p1, java.lang.String p2) throws Exception;
    
    /**
     * Unlike getUserPrincipals, this listing declares only RemoteException.
     */
    public abstract java.lang.String[] getGroupPrincipals() throws java.rmi.RemoteException;
    
    public abstract java.lang.String[] getUserPrincipals() throws Exception;

    public abstract java.lang.String[] getGroups(java.lang.String p1) throws Exception;

    public abstract java.lang.String[] getMembers(java.lang.String p1) throws Exception;

    public abstract boolean isMember(java.lang.String p1, java.lang.String p2) throws Exception;
}
