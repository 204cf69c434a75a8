package com.obnefen.eas.util.prefs;

import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/**
 * Preferences kept in the file system, see {@link d}. Selected by the system property
 * <code>obnefen.prefs.factory</code>, as the command line and the domain manager do.
 */
public class FileSystemBasedObnefenPreferencesFactory implements PreferencesFactory
{
    public Preferences systemRoot()
    {
        return d.getSystemRoot();
    }

    public Preferences userRoot()
    {
        return d.getUserRoot();
    }
}
