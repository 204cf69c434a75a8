package com.obnefen.eas.util;

/**
 * Matching of request paths against servlet URL patterns: "/a/b" matches exactly, "/a/*" the
 * path /a and everything below it, "*.ext" paths ending in .ext, and "/" every path.
 */
public class A
{
    public static boolean match(String pattern, String path)
    {
        if (pattern == null || path == null)
            return false;
        if (pattern.equals(path) || "/".equals(pattern) || "/*".equals(pattern))
            return true;
        if (pattern.endsWith("/*"))
        {
            String prefix = pattern.substring(0, pattern.length() - 2);
            return path.equals(prefix) || path.startsWith(prefix + "/");
        }
        if (pattern.startsWith("*."))
        {
            int slash = path.lastIndexOf('/');
            return path.substring(slash + 1).endsWith(pattern.substring(1));
        }
        return false;
    }
}
