package com.obnefen.eas.util;

import com.obnefen.util.Md5Util;

/**
 * Password hashing for stored logins. A hashed password is marked by its prefix, so a stored
 * value is never hashed twice.
 */
public class k
{
    /** Prefix of a hashed password. */
    public static final String HASH_MARKER = "<MD5 hash>";

    /**
     * Returns the marker followed by the MD5 digest (hex) of "user:realm:password", the form
     * HTTP digest authentication keeps for a user of a realm. A value that is hashed already is
     * returned as it is.
     */
    public static String hashPassword(String realm, String user, String password)
    {
        if (password.startsWith(HASH_MARKER))
            return password;
        return HASH_MARKER + Md5Util.md5(user + ":" + realm + ":" + password);
    }
}
