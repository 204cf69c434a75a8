package com.obnefen.util;

/**
 * Whether the server runs in development mode, as "server start -devel" sets the
 * obnefen.development.mode system property.
 */
public class DevelopmentSettings
{
    public static boolean getDevelopmentMode()
    {
        return Boolean.getBoolean("obnefen.development.mode");
    }
}
