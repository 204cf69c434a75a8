package com.obnefen.eas.util.prefs;

import java.util.prefs.BackingStoreException;

/**
 * Thrown when the store behind the preferences cannot be read or written.
 */
public class a extends BackingStoreException
{
    public a(String message)
    {
        super(message);
    }

    public a(Throwable cause)
    {
        super(cause);
    }
}
