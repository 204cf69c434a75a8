/*
 * Holds one process-wide boolean, false until setRunningAsClientContainer changes it, and returned
 * by isRunningAsClientContainer.
 */
package com.obnefen.util;

/** Keeps track of state of this container. */
public class ContainerState {

    public static boolean isRunningAsClientContainer() {
        return runningAsClientContainer;
    }

    public static void setRunningAsClientContainer(boolean argRunningAsClientContainer) {
        runningAsClientContainer = argRunningAsClientContainer;
    }

    static boolean runningAsClientContainer = false;
}
