package com.obnefen.kernlet;

/**
 * A failure of a kernlet in one of its lifecycle phases, naming the kernlet that failed.
 */
public abstract class KernletException extends Exception
{
  protected Kernlet kernlet;

  protected KernletException(Kernlet kernlet, Throwable cause, String message)
  {
    super(message, cause);
    this.kernlet = kernlet;
  }

  public Kernlet getKernlet()
  {
    return this.kernlet;
  }
}
