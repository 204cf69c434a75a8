package com.obnefen.util.b;

/**
 * Implemented by the classes that {@link c} makes: each instance carries the stub handler its
 * methods call.
 */
public interface b {

  public Object getStubHandler();
}
