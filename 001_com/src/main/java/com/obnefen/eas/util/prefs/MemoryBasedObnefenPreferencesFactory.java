/*
 * Keeps every key and child node in HashMaps, so all preferences vanish when the process ends. The
 * two static roots are shared by every instance of this factory, so when c creates a new factory
 * after the property changes, what was imported earlier is still found.
 */
package com.obnefen.eas.util.prefs;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;

/**
 * Preferences held in memory only, for processes that read their configuration from an
 * imported file and never write it back, such as the application client container.
 */
public class MemoryBasedObnefenPreferencesFactory implements java.util.prefs.PreferencesFactory
{
    static Node systemRoot = new Node(null, "", false);
    static Node userRoot = new Node(null, "", true);

    public java.util.prefs.Preferences systemRoot()
    {
        return systemRoot;
    }

    public java.util.prefs.Preferences userRoot()
    {
        return userRoot;
    }

    /**
     * A node whose keys and children live in this process only.
     */
    static class Node extends b
    {
        Map values = new HashMap();
        Map children = new HashMap();

        Node(Node parent, String name, boolean userNode)
        {
            super(parent, name, userNode);
            // Tells AbstractPreferences the node had no stored state before, so node-change
            // listeners are notified of its creation.
            newNode = true;
        }

        protected void putSpi(String key, String value)
        {
            values.put(key, value);
        }

        protected String getSpi(String key)
        {
            return (String) values.get(key);
        }

        protected void removeSpi(String key)
        {
            values.remove(key);
        }

        /**
         * Drops the child from its parent's map so the parent's childrenNamesSpi no longer lists
         * it.
         */
        protected void removeNodeSpi()
        {
            ((Node) parent()).children.remove(name());
        }

        protected String[] keysSpi()
        {
            return (String[]) values.keySet().toArray(new String[0]);
        }

        protected String[] childrenNamesSpi()
        {
            return (String[]) children.keySet().toArray(new String[0]);
        }

        protected AbstractPreferences childSpi(String name)
        {
            // Reuses an existing child so its values survive; AbstractPreferences calls this only
            // for children absent from its own cache.
            Node child = (Node) children.get(name);
            if (child == null) {
                child = new Node(this, name, userNode);
                children.put(name, child);
            }
            return child;
        }

        protected void syncSpi()
        {
        }

        protected void flushSpi()
        {
        }
    }
}
