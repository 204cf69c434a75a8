package com.obnefen.kernlet;

/**
 * Helpers for reporting on kernlets.
 */
public class KernletUtil
{
  private static final String[] STATE_NAMES = {
    "STATE_UNKNOWN", "STATE_INITIALIZING", "STATE_INITIALIZED", "STATE_STARTING", "STATE_STARTED",
    "STATE_STOPPING", "STATE_STOPPED", "STATE_DESTROYING", "STATE_DESTROYED" };

  /**
   * The name of the kernlet's current state constant.
   */
  public static String state(Kernlet kernlet)
  {
    int state = kernlet.getState();
    if ((state < 0) || (state >= STATE_NAMES.length)) {
      return String.valueOf(state);
    }
    return STATE_NAMES[state];
  }
}
