package com.obnefen.kernlet;

import com.obnefen.eas.util.prefs.b;

/**
 * A plain kernel: the kernlets loaded beneath it do the work. Its module class loader is the
 * context class loader of the thread that created it.
 */
public class DefaultKernel extends AbstractKernlet implements Kernel
{
  protected b preferences;

  private ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

  public void configure(b preferences)
    throws KernletConfigurationException
  {
    this.preferences = preferences;
  }

  public ClassLoader getModuleClassLoader()
  {
    return this.contextClassLoader;
  }
}
