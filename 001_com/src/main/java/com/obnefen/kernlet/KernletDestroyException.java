/*
 * Reports that a kernlet failed while being destroyed, naming that kernlet.
 */
package com.obnefen.kernlet;

public class KernletDestroyException extends KernletException
{
  public KernletDestroyException(Kernlet kernlet, Throwable cause, String message)
  {
    super(kernlet, cause, message);
  }
}
