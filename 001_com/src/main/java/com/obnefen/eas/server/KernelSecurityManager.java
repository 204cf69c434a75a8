package com.obnefen.eas.server;

/**
 * The security manager the kernel installs: every check goes against the policy in force.
 */
public class KernelSecurityManager extends SecurityManager
{
}
