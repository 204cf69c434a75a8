package com.obnefen.util;

/**
 * Tells in which kind of process the code runs.
 */
public class f {

    static final String CLIENT_PREFS_FACTORY = "com.obnefen.eas.util.prefs.MemoryBasedObnefenPreferencesFactory";

    private static boolean runningAsClientContainer = false;

    /**
     * Set by the client kernel when it is created.
     */
    public static void setRunningAsClientContainer(boolean running) {
        runningAsClientContainer = running;
    }

    /**
     * true inside an application client container, which is the process that loads its kernel
     * from memory-based preferences (see ClientKernel); servers and tools keep them in files.
     */
    public static boolean isRunningAsClientContainer() {
        return runningAsClientContainer || CLIENT_PREFS_FACTORY.equals(System.getProperty("obnefen.prefs.factory"));
    }
}
