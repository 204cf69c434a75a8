/*
 * Reports that a kernlet failed to start, with its message and cause.
 */
package com.obnefen.kernlet;

public class KernletStartException extends KernletException
{
  public KernletStartException(Kernlet kernlet, Throwable cause, String message)
  {
    super(kernlet, cause, message);
  }
}
