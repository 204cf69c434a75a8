package com.obnefen.eas.util;

import java.security.Permission;

/**
 * Security manager of the client container. It can keep application code from exiting the VM,
 * in which case System.exit throws a d holding the exit status, and from replacing the security
 * manager. Every other permission is granted.
 */
public class c extends SecurityManager
{
    protected boolean allowVMExit = true;
    protected boolean allowSetSecurityManager = true;

    public void setAllowVMExit(boolean allow)
    {
        allowVMExit = allow;
    }

    public void setAllowSetSecurityManager(boolean allow)
    {
        allowSetSecurityManager = allow;
    }

    public void checkExit(int status)
    {
        if (!allowVMExit)
        {
            throw new d(status);
        }
    }

    public void checkPermission(Permission perm)
    {
        if (!allowSetSecurityManager && "setSecurityManager".equals(perm.getName()))
        {
            throw new SecurityException("The security manager may not be replaced");
        }
    }

    public void checkPermission(Permission perm, Object context)
    {
        checkPermission(perm);
    }
}
