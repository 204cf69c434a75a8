/*
 * Signals bad kernlet setup, e.g. a preferences node lacking its class name.
 */
package com.obnefen.kernlet;

public class KernletConfigurationException extends KernletException
{
  public KernletConfigurationException(Kernlet kernlet, Throwable cause, String message)
  {
    super(kernlet, cause, message);
  }
}
