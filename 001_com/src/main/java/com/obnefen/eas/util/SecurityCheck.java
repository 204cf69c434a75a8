package com.obnefen.eas.util;

/**
 * Tells whether the JVM runs with a security policy, as the kernel asks before it installs its
 * security manager.
 */
public class SecurityCheck
{
    public static boolean isEnabled()
    {
        return System.getProperty("java.security.policy") != null;
    }
}
