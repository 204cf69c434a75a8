/*
 * Narrows the checked BackingStoreException of the standard preferences API to a, so callers such
 * as c.importPreferences declare only that one exception. Each overriding method calls the
 * AbstractPreferences implementation and passes any failure through wrap; the store itself lives
 * in the subclass SPI methods, as MemoryBasedObnefenPreferencesFactory.Node shows.
 */
package com.obnefen.eas.util.prefs;

import java.io.IOException;
import java.io.OutputStream;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * A node of the obnefen preferences tree, e.g. <code>com.obnefen.eas/domains/&lt;domain&gt;</code>.
 * Nodes come from the factory that {@link c} selects; the store behind them is left to the
 * subclasses. Store failures are reported as {@link a}.
 */
public abstract class b extends AbstractPreferences
{
    /** Whether this node belongs to the user tree rather than the system tree. */
    protected boolean userNode;

    /**
     * A root takes a null parent and the empty name, as AbstractPreferences requires;
     * Node.childSpi passes the parent's flag to each child.
     */
    protected b(b parent, String name, boolean userNode)
    {
        super(parent, name);
        this.userNode = userNode;
    }

    public b node(String path)
    {
        // The cast holds only while every subclass's childSpi returns a b.
        return (b) super.node(path);
    }

    public boolean isUserNode()
    {
        // Answers from the flag set at construction instead of comparing the root with
        // Preferences.userRoot(), which comes from the JDK's factory rather than the one c
        // selects.
        return userNode;
    }

    public boolean nodeExists(String path) throws a
    {
        try {
            return super.nodeExists(path);
        } catch (BackingStoreException ex) {
            throw wrap(ex);
        }
    }

    public String[] keys() throws a
    {
        try {
            return super.keys();
        } catch (BackingStoreException ex) {
            throw wrap(ex);
        }
    }

    public String[] childrenNames() throws a
    {
        try {
            return super.childrenNames();
        } catch (BackingStoreException ex) {
            throw wrap(ex);
        }
    }

    public void removeNode() throws a
    {
        try {
            super.removeNode();
        } catch (BackingStoreException ex) {
            throw wrap(ex);
        }
    }

    public void flush() throws a
    {
        try {
            super.flush();
        } catch (BackingStoreException ex) {
            throw wrap(ex);
        }
    }

    public void sync() throws a
    {
        try {
            super.sync();
        } catch (BackingStoreException ex) {
            throw wrap(ex);
        }
    }

    public void clear() throws a
    {
        try {
            super.clear();
        } catch (BackingStoreException ex) {
            throw wrap(ex);
        }
    }

    public void exportNode(OutputStream os) throws IOException, a
    {
        try {
            super.exportNode(os);
        } catch (BackingStoreException ex) {
            throw wrap(ex);
        }
    }

    public void exportSubtree(OutputStream os) throws IOException, a
    {
        try {
            super.exportSubtree(os);
        } catch (BackingStoreException ex) {
            throw wrap(ex);
        }
    }

    /**
     * An a from a subclass is returned as it is, so it is not wrapped twice; any other
     * BackingStoreException becomes the cause of a new a.
     */
    static a wrap(BackingStoreException ex)
    {
        if (ex instanceof a) {
            return (a) ex;
        }
        return new a(ex);
    }
}
