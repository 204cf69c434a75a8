/*
 * Reports a kernlet failure during initialization; getKernlet names the failing kernlet.
 */
package com.obnefen.kernlet;

public class KernletInitException extends KernletException
{
  public KernletInitException(Kernlet kernlet, Throwable cause, String message)
  {
    super(kernlet, cause, message);
  }
}
