package com.obnefen.eas.util;

/**
 * Thrown in place of a VM exit that the client container does not allow. It carries the status
 * the caller wanted to exit with, which the container then returns.
 */
public class d extends SecurityException
{
    protected int exitStatus;

    public d(int exitStatus)
    {
        super("System.exit(" + exitStatus + ") is not allowed");
        this.exitStatus = exitStatus;
    }

    public int getExitStatus()
    {
        return exitStatus;
    }
}
