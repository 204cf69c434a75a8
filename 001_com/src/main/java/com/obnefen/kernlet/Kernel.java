package com.obnefen.kernlet;

/**
 * The root of a kernlet tree. Kernlets find it by walking up their bean contexts.
 */
public interface Kernel extends Kernlet
{
  /**
   * The class loader that modules and deployed applications are loaded through.
   */
  public ClassLoader getModuleClassLoader();
}
