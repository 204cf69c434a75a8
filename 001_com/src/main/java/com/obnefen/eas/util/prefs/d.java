package com.obnefen.eas.util.prefs;

import com.obnefen.eas.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * A preferences node kept in the file system: each node is a directory below the root
 * directory, holding its keys in <code>prefs.properties</code>. The system tree lives below the
 * directory given to {@link #setSystemRootDir(File)} (by default
 * <code>&lt;domain&gt;/preferences/systemPrefs</code>), the user tree below
 * <code>&lt;client dir&gt;/userPrefs</code>.
 */
public class d extends b
{
    static final String PREFS_FILE = "prefs.properties";

    static File systemRootDir;
    static d systemRoot;
    static d userRoot;
    /** Every root made; their unflushed changes are written when the VM exits. */
    static List roots = new ArrayList();

    protected File dir;
    protected Properties values;
    protected boolean dirty = false;

    /** Creates a root node kept in rootDir. */
    protected d(File rootDir, boolean userNode)
    {
        super(null, "", userNode);
        this.dir = rootDir;
    }

    protected d(d parent, String name)
    {
        super(parent, name, parent.userNode);
        this.dir = new File(parent.dir, encode(name));
        // A node without a directory yet is new; it is written on the next flush.
        newNode = !dir.isDirectory();
    }

    /**
     * Sets the directory of the system tree; nodes taken from the system root afterwards are
     * kept there.
     */
    public static synchronized void setSystemRootDir(File dir)
    {
        systemRootDir = dir;
        systemRoot = null;
    }

    public static synchronized File getSystemRootDir()
    {
        if (systemRootDir == null) {
            systemRootDir = new File(Util.getPreferencesDir(), "systemPrefs");
        }
        return systemRootDir;
    }

    static synchronized d getSystemRoot()
    {
        File rootDir = getSystemRootDir();
        if (systemRoot == null || !systemRoot.dir.equals(rootDir)) {
            systemRoot = new d(rootDir, false);
            addRoot(systemRoot);
        }
        return systemRoot;
    }

    static synchronized d getUserRoot()
    {
        if (userRoot == null) {
            userRoot = new d(new File(Util.getFile(Util.FILE_OBNEFEN_EAS_CLIENT_DIR), "userPrefs"), true);
            addRoot(userRoot);
        }
        return userRoot;
    }

    /**
     * Keeps the root to be flushed at exit, as the JDK's file preferences do: changes nobody
     * flushed are not lost when the command ends.
     */
    static synchronized void addRoot(d root)
    {
        if (roots.isEmpty()) {
            Runtime.getRuntime().addShutdownHook(new Thread("preferences flush") {
                public void run()
                {
                    flushRoots();
                }
            });
        }
        roots.add(root);
    }

    static void flushRoots()
    {
        d[] all;
        synchronized (d.class) {
            all = (d[]) roots.toArray(new d[0]);
        }
        for (int i = 0; i < all.length; i++) {
            try {
                all[i].flush();
            } catch (Exception ex) {
                // The VM is going down; there is no one left to tell.
            }
        }
    }

    protected Properties values() throws a
    {
        if (values == null) {
            values = load();
        }
        return values;
    }

    protected Properties load() throws a
    {
        Properties props = new Properties();
        File file = new File(dir, PREFS_FILE);
        if (!file.exists()) {
            return props;
        }

        InputStream in = null;
        try {
            in = new FileInputStream(file);
            props.load(in);
        } catch (IOException ex) {
            throw new a("Unable to read " + file.getPath() + ": " + ex.getMessage());
        } finally {
            close(in);
        }
        return props;
    }

    protected void putSpi(String key, String value)
    {
        try {
            values().setProperty(key, value);
            dirty = true;
        } catch (a ex) {
            throw new IllegalStateException(ex.getMessage());
        }
    }

    protected String getSpi(String key)
    {
        try {
            return values().getProperty(key);
        } catch (a ex) {
            // A node that cannot be read has no value, the default is used.
            return null;
        }
    }

    protected void removeSpi(String key)
    {
        try {
            if (values().remove(key) != null) {
                dirty = true;
            }
        } catch (a ex) {
            throw new IllegalStateException(ex.getMessage());
        }
    }

    protected void removeNodeSpi() throws BackingStoreException
    {
        File file = new File(dir, PREFS_FILE);
        if (file.exists() && !file.delete()) {
            throw new a("Unable to delete " + file.getPath());
        }
        if (dir.exists() && !dir.delete()) {
            throw new a("Unable to delete " + dir.getPath());
        }
        values = new Properties();
        dirty = false;
    }

    protected String[] keysSpi() throws BackingStoreException
    {
        return (String[]) values().keySet().toArray(new String[0]);
    }

    protected String[] childrenNamesSpi() throws BackingStoreException
    {
        List names = new ArrayList();
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    names.add(decode(files[i].getName()));
                }
            }
        }
        return (String[]) names.toArray(new String[0]);
    }

    protected AbstractPreferences childSpi(String name)
    {
        return new d(this, name);
    }

    protected void syncSpi() throws BackingStoreException
    {
        flushSpi();
        values = load();
    }

    /**
     * Writes the node's directory and, when its keys changed, its properties file.
     */
    protected void flushSpi() throws BackingStoreException
    {
        if (isRemoved()) {
            return;
        }

        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new a("Unable to create " + dir.getPath());
        }

        if (!dirty) {
            return;
        }

        File file = new File(dir, PREFS_FILE);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            values.store(out, absolutePath());
            dirty = false;
        } catch (IOException ex) {
            throw new a("Unable to write " + file.getPath() + ": " + ex.getMessage());
        } finally {
            close(out);
        }
    }

    static String encode(String name)
    {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return name;
        }
    }

    static String decode(String name)
    {
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return name;
        }
    }

    static void close(Object stream)
    {
        try {
            if (stream instanceof InputStream) {
                ((InputStream) stream).close();
            } else if (stream instanceof OutputStream) {
                ((OutputStream) stream).close();
            }
        } catch (IOException ignore) {
        }
    }
}
