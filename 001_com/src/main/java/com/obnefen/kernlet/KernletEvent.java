package com.obnefen.kernlet;

import java.util.EventObject;

/**
 * An event sent down the kernlet tree with handleKernletEvent; the source is the object that
 * raised it.
 */
public class KernletEvent extends EventObject
{
  public KernletEvent(Object source)
  {
    super(source);
  }
}
