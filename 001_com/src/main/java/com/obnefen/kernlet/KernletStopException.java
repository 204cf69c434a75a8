/*
 * Reports that a kernlet failed while stopping, with kernlet, cause and message.
 */
package com.obnefen.kernlet;

public class KernletStopException extends KernletException
{
  public KernletStopException(Kernlet kernlet, Throwable cause, String message)
  {
    super(kernlet, cause, message);
  }
}
