/*
 * Defines the lifecycle contract for nested kernlets. Each kernlet is a BeanContextServices
 * container, so it can hold child kernlets and services. Each moves through the numbered states
 * below via init, start, stop and destroy, and its run level sets its order among siblings.
 */
package com.obnefen.kernlet;

import com.obnefen.eas.util.prefs.b;

import java.beans.beancontext.BeanContextServices;

public abstract interface Kernlet extends BeanContextServices
{
  /**
   * States are numbered in lifecycle order, 0 through 8; AbstractKernlet compares its state field
   * against these numbers directly.
   */
  public static final int STATE_UNKNOWN = 0;
  public static final int STATE_INITIALIZING = 1;
  public static final int STATE_INITIALIZED = 2;
  public static final int STATE_STARTING = 3;
  public static final int STATE_STARTED = 4;
  public static final int STATE_STOPPING = 5;
  public static final int STATE_STOPPED = 6;
  public static final int STATE_DESTROYING = 7;
  public static final int STATE_DESTROYED = 8;
  /**
   * Bounds of the run-level range; AbstractKernlet starts every kernlet at LAST_RUNLEVEL.
   */
  public static final int FIRST_RUNLEVEL = -2;
  public static final int LAST_RUNLEVEL = 10;

  public abstract void setName(String name);

  public abstract String getName();

  public abstract int getState();

  public abstract void init()
    throws KernletInitException;

  public abstract void start()
    throws KernletStartException;

  public abstract void stop()
    throws KernletStopException;

  public abstract void destroy()
    throws KernletDestroyException;

  public abstract void configure(b preferences)
    throws KernletConfigurationException;

  public abstract void handleKernletEvent(KernletEvent event);

  public abstract void setRunLevel(int runlevel);

  public abstract int getRunLevel();
}
