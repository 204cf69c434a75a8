/*
 * Boots a server in the current process and keeps the calling thread parked while it runs. execute
 * logs a banner, exits the JVM if the domain version check fails, merges the server's
 * server.properties into the system properties, reports host, node and mode settings, then loads
 * the kernel from the preferences node for this domain and server and calls init followed by
 * start. The setters for debug, devel, profile, node and host also write system properties, so
 * those values are visible process-wide as soon as they are set.
 */
package com.obnefen.eas.toolcommands.server;

import com.obnefen.eas.api.l.tb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.toolcommands.LoggingPrintStream;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.Versions;
import com.obnefen.eas.util.prefs.d;
import com.obnefen.kernlet.Kernel;
import com.obnefen.kernlet.PreferencesBasedKernelLoader;
import com.obnefen.util.n;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

public class ServerStartCommandImpl extends AbstractToolCommand implements tb {
    protected boolean profile = false;
    protected boolean devel = false;
    protected boolean debug = false;
    protected boolean redir = false;

    protected String node;

    /**
     * Null until execute loads it through PreferencesBasedKernelLoader.
     */
    protected Kernel kernel;

    public void execute() throws Exception {
        this.commandLog.info("+-------------------------------------------");
        this.commandLog.info(new StringBuffer().append("| Example Server ").append(Util.getVersion()).toString());
        this.commandLog.info(new StringBuffer().append("| Copyright (c) ").append(Util.getCopyrightFrom()).append("-").append(Util.getCopyrightTo()).append(" by Example Corp").toString());
        this.commandLog.info("+-------------------------------------------");

        // A failed check ends the whole JVM with status -1 instead of returning from execute.
        if (!Versions.isDomainValid(Util.getVersion(), this.commandLog)) {
            System.exit(-1);
        }

        this.commandLog.info(new StringBuffer().append("Domain name    : ").append(getDomainName()).toString());
        this.commandLog.info(new StringBuffer().append("Server name    : ").append(getServerName()).toString());

        // Runs before dumpProperties so the debug dump already shows the merged values.
        loadServerProperties();

        dumpProperties();

        // getHost() reads Util.getLocalHost(), which setServerHost updates only when its host
        // resolves; a name that does not resolve here throws UnknownHostException out of execute.
        InetAddress defaultLocalHost = InetAddress.getByName(getHost());

        this.commandLog.info(new StringBuffer().append("Host name      : ").append(getHost()).append(" (")
                .append(defaultLocalHost.getHostAddress()).append(")").toString());
        this.commandLog.info("+-------------------------------------------");

        // Records whether any optional setting line was logged, so the closing separator is
        // printed only in that case.
        boolean printedSettings = false;

        if (defaultLocalHost.isLoopbackAddress()) {
            this.commandLog
                    .warn(new StringBuilder().append("\n")
                            .append("  Could not resolve external IP address. Using localhost.\n")
                            .append("  Your system will not be accessible from other computers. \n")
                            .append("  Please check your DNS settings or specify the -host option.").toString());

            printedSettings = true;
        }

        // The node line is shown only when the node differs, ignoring case, from the local host
        // name; a null node is skipped.
        if ((getNode() != null) && (!getNode().equalsIgnoreCase(Util.getLocalHost()))) {
            this.commandLog.info(new StringBuffer().append("Node name      : ").append(getNode()).toString());

            printedSettings = true;
        }

        if (isDevel()) {
            this.commandLog.info("Starting server in development mode");

            printedSettings = true;
        }

        if (isDebug()) {
            this.commandLog.info("Starting server in debug mode");

            printedSettings = true;
        }

        if (isRedir()) {
            this.commandLog.info("Standard streams are redirected to user.log");

            // Called before the kernel is loaded and started, so whatever this installs is already
            // in place during init and start.
            LoggingPrintStream.installStandardStreams();

            printedSettings = true;
        }

        if (printedSettings) {
            this.commandLog.info("+-------------------------------------------");
        }

        this.commandLog.info(new StringBuffer().append("Booting domain image ")
                .append(System.getProperty("obnefen.domain.dir"))
                .append(" (version: ")
                .append(Versions.getDomainVersion()).append(")").toString());

        this.commandLog.info(new StringBuffer().append("Logs can be found in ")
                .append(System.getProperty("obnefen.domain.dir")).append(File.separator).append("logs")
                .append(File.separator).append(getServerName()).toString());

        // indexOf must be above 0, so "rc" has to follow at least one character: for 5.0rc1 it
        // returns 3 and the notice is shown, while a version starting with rc gives 0 and shows
        // nothing.
        if (Util.getVersion().indexOf("rc") > 0) {
            this.commandLog.info("***");
            this.commandLog.info("*");
            this.commandLog.info("* This is an internal release for test only");
            this.commandLog.info("*");
            this.commandLog.info("***");
        }

        // Set before the kernel loader reads the preferences tree.
        d.setSystemRootDir(new File(Util.getPreferencesDir(), "systemPrefs"));

        // The kernel configuration path is com.obnefen.eas/domains/<domain>/servers/<server>, the
        // same node that export and import use.
        this.kernel = PreferencesBasedKernelLoader
                .load(new StringBuffer().append("com.obnefen.eas/domains/").append(getDomainName())
                        .append("/servers/").append(getServerName()).toString());

        try {
            // If init throws, start is never attempted; the cause is logged and execute returns.
            this.kernel.init();
        } catch (Exception e) {
            this.commandLog.error("Failed to init kernlets", e);
            return;
        }

        try {
            // A start failure also returns at once, so execute does not block.
            this.kernel.start();
        } catch (Exception e) {
            this.commandLog.error("Failed to start kernlets", e);
            return;
        }

        // Keep the command thread blocked while the kernel is running
        try {
            // wait() needs this object's monitor; the thread stays here until notify or notifyAll
            // is called on this command instance, and an interrupt is only printed before execute
            // returns.
            synchronized (this) {
                wait();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads config/<server>/server.properties under the domain directory, naming the folder with
     * Util.getServerName() instead of this command's getServerName(). A missing file only logs a
     * warning and leaves the system properties unchanged; otherwise every loaded entry goes into
     * System.getProperties(), replacing any existing value under the same key.
     */
    protected void loadServerProperties() {
        File domainDir = Util.getDomainDir();

        File serverPropFile = new File(domainDir, new StringBuffer().append(File.separator).append("config")
                .append(File.separator).append(Util.getServerName())
                .append(File.separator).append("server.properties").toString());
        if (!serverPropFile.exists()) {
            this.commandLog.warn(new StringBuffer().append("Config file \"").append(serverPropFile.getAbsolutePath())
                    .append("\" not found.").toString());

            return;
        }

        Properties sysProps = System.getProperties();

        sysProps.putAll(n.load(serverPropFile, sysProps, true));
    }

    /**
     * Writes every system property, sorted by key, as one debug entry; nothing is built when debug
     * logging is off.
     */
    private void dumpProperties() {
        if (this.commandLog.isDebugEnabled()) {
            StringBuffer buf = new StringBuffer();
            buf.append("-------------- PROPERTIES ---------------\n");
            Map sysProps = System.getProperties();

            String[] keys = (String[]) sysProps.keySet().toArray(new String[0]);
            Arrays.sort(keys);
            for (int i = 0; i < keys.length; i++) {
                buf.append(keys[i]);
                buf.append(" = ");
                buf.append(sysProps.get(keys[i]));
                buf.append("\n");
            }
            buf.append("--------------------------------------\n");
            this.commandLog.debug(buf.toString());
        }
    }

    /**
     * Domain, server and node must all be non-empty; the first one missing is logged and ends the
     * check with false.
     */
    public boolean validate() {
        if ((getDomainName() == null) || (getDomainName().length() == 0)) {
            this.commandLog.error("Domain name not specified");
            return false;
        }

        if ((getServerName() == null) || (getServerName().length() == 0)) {
            this.commandLog.error("Server name not specified");
            return false;
        }

        if ((getNode() == null) || (getNode().length() == 0)) {
            this.commandLog.error("Node name not specified");
            return false;
        }

        return true;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public boolean isDevel() {
        return this.devel;
    }

    /**
     * Returns Util.getNodeName(), not the node field that setNode stores.
     */
    public String getNode() {
        return Util.getNodeName();
    }

    public String getHost() {
        return Util.getLocalHost();
    }

    /**
     * Always false, whatever value setProfile was given.
     */
    public boolean isProfile() {
        return false;
    }

    public boolean isRedir() {
        return this.redir;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        // Stored as the string true or false under obnefen.debug.mode.
        System.setProperty("obnefen.debug.mode", new StringBuffer().append(debug).toString());
    }

    public void setRedir(boolean redir) {
        this.redir = redir;
    }

    public void setDevel(boolean devel) {
        this.devel = devel;
        System.setProperty("obnefen.development.mode", new StringBuffer().append(devel).toString());
    }

    public void setNode(String node) {
        // System.setProperty throws NullPointerException for a null node, so the field is not set
        // in that case.
        System.setProperty("obnefen.node.name", node);
        this.node = node;
    }

    /**
     * If the host cannot be resolved, the error is only logged, and the local host and
     * obnefen.local.host are left unchanged.
     */
    public void setServerHost(String host) {
        super.setServerHost(host);

        // super.setServerHost runs first; host is the inherited field and is written even when the
        // name then fails to resolve.
        this.host = host;
        try {
            InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            this.commandLog.error(new StringBuffer().append("Unknown host: ").append(host).toString());

            return;
        }

        System.setProperty("obnefen.local.host", host);

        Util.setLocalHost(host);
    }

    public void setProfile(boolean profile) {
        this.profile = false;
        // Only the system property follows the argument; the profile field is set to false every
        // time.
        System.setProperty("obnefen.profile.enabled", new StringBuffer().append(profile).toString());
    }

    public boolean requiresManagementEJB() {
        return false;
    }
}
