package com.obnefen.util.b;

/**
 * Gives each instance of a class that {@link c} makes its own stub handler, when it is created.
 */
public abstract class d {

  public abstract Object getStubHandler();
}
