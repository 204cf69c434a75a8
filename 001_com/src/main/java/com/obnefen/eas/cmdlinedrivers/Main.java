/*
 * Dispatches a top-level command word to its tool class and reports how many errors and warnings
 * the command logged. commandGroupMap maps each word to a class name, and
 * ToolGroup.getToolGroupCommand resolves it. doMain, used by main, loads system properties from
 * the install directory, configures log4j and runs the command with the remaining arguments and no
 * MBeanServer. It returns the error count, which main turns into the exit status. execute serves
 * callers that supply an MBeanServer and writers; it returns 1 or 0 and does no property or log4j
 * setup.
 */
package com.obnefen.eas.cmdlinedrivers;

import com.obnefen.eas.toolcommands.LogCountingAppender;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.h;
import com.obnefen.util.n;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.MBeanServer;

import org.apache.log4j.Category;
import org.apache.log4j.xml.DOMConfigurator;

public class Main {

    /**
     * Values are fully qualified class names kept as strings; the usage text lists the keys.
     */
    protected static Map commandGroupMap = null;

    /**
     * Assigned only in configureAndInitLog4j.
     */
    private static Category log;

    /**
     * Used only to build the usage text through its getSynopsis.
     */
    static AbstractToolCommand mainTool = new ToolGroup() {

        /**
         * Return the usage string.
         */
        public String getSynopsis() {
            StringBuffer buffer = new StringBuffer();

            buffer.append("<command> <subcommand> [options] <arguments>");
            buffer.append("\nwhere command is one of:\n");

            // Sorted so the usage lists commands alphabetically whatever the HashMap order;
            // commands whose isPublicCommand is false are left out.
            String[] commandNames = (String[]) commandGroupMap.keySet().toArray(new String[0]);

            Arrays.sort(commandNames);

            for (int i = 0; i < commandNames.length; i++) {
                h command = super.getToolGroupCommand(commandGroupMap, commandNames[i]);
                if (command.isPublicCommand()) {
                    buffer.append(new StringBuffer("   ").append(commandNames[i]).append("\n").toString());
                }
            }

            buffer.append("\nSee \"obnefen <command> -help\" for command specific help\n");

            return buffer.toString();
        }

        public String getDescription() {
            return "Run a command";
        }

        @Override
        protected com.obnefen.eas.api.l.b getManagementCommand() {
            // With null, execute skips validation and defineGlobalOptions adds no username or
            // password options.
            return null;
        }

    };

    /**
     * These are the keys of commandGroupMap. The client word is also refused by execute and
     * exempted from System.exit in main.
     */
    protected final static String ARCHIVE_GROUP_CMD = "archive";
    protected final static String AUTH_GROUP_CMD = "auth";
    protected final static String CLIENT_GROUP_CMD = "client";
    protected final static String CLUSTER_GROUP_CMD = "cluster";
    protected final static String DOMAIN_GROUP_CMD = "domain";
    protected final static String MANAGEMENT_GROUP_CMD = "management";
    protected final static String NAMING_GROUP_CMD = "naming";
    protected final static String REALM_GROUP_CMD = "realm";
    protected final static String SERVER_GROUP_CMD = "server";
    protected final static String SYSTEM_GROUP_CMD = "system";
    protected final static String COMPILE_GROUP_CMD = "compile";
    protected final static String UNFUSCATE_GROUP_CMD = "unfuscate";
    protected final static String JMS_GROUP_CMD = "jms";
    protected final static String JDBC_GROUP_CMD = "jdbc";
    protected final static String MAIL_GROUP_CMD = "mail";
    protected final static String HTTP_GROUP_CMD = "http";
    protected final static String WEBSERVICES_GROUP_CMD = "ws";

    protected final static String KERNLET_GROUP_CMD = "kernlet";
    protected final static String THREADPOOL_GROUP_CMD = "threadpool";;

    static {
        commandGroupMap = new HashMap();
        commandGroupMap.put(ARCHIVE_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.archive.ArchiveTool");
        commandGroupMap.put(AUTH_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.auth.AuthTool");
        commandGroupMap.put(CLIENT_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.client.ClientTool");
        commandGroupMap.put(CLUSTER_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.cluster.ClusterTool");
        commandGroupMap.put(DOMAIN_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.domain.DomainTool");
        commandGroupMap.put(MANAGEMENT_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.management.ManagementTool");
        commandGroupMap.put(NAMING_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.naming.NamingTool");
        commandGroupMap.put(REALM_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.realm.RealmTool");
        commandGroupMap.put(SERVER_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.server.ServerTool");
        commandGroupMap.put(SYSTEM_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.system.SystemTool");
        commandGroupMap.put(COMPILE_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.compile.CompileTool");
        commandGroupMap.put(UNFUSCATE_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.unfuscate.UnfuscateTool");
        commandGroupMap.put(JMS_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.jms.JMSTool");
        commandGroupMap.put(JDBC_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.jdbc.JDBCTool");
        commandGroupMap.put(MAIL_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.mail.MailTool");
        commandGroupMap.put(WEBSERVICES_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.webservices.WebservicesTool");
        commandGroupMap.put(HTTP_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.http.HTTPTool");
        commandGroupMap.put(KERNLET_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.kernlet.KernletTool");
        commandGroupMap.put(THREADPOOL_GROUP_CMD, "com.obnefen.eas.cmdlinedrivers.threadpool.ThreadPoolTool");
    }

    public static int execute(String[] args, MBeanServer mBeanServer, PrintWriter stdOut,
            PrintWriter stdErr) {

        // A null or empty command line prints the usage to the given writer and returns 1.
        if (args == null || args.length < 1) {
            stdOut.print(getUsage());
            return 1;
        }

        String commandStr = args[0];

        // The client command is refused on this path; it runs only through main and doMain.
        if (commandStr.equals(CLIENT_GROUP_CMD)) {
            System.err.println(new StringBuffer("Unexpected command: ").append(args[0]).toString());
            return 1;
        }

        h command = null;
        try {
            // An unknown word makes the lookup throw IllegalArgumentException, whose message goes
            // to System.err, followed by the usage.
            command = ToolGroup.getToolGroupCommand(commandGroupMap, commandStr);
        } catch (IllegalArgumentException iaEx) {
            System.err.println(iaEx.getMessage());
            showUsage();
            return 1;
        }

        command.setStdOut(stdOut);
        command.setStdErr(stdErr);

        // Drops the command word, so ["server", "start", "x"] becomes ["start", "x"].
        String[] commandArgs = new String[args.length - 1];
        System.arraycopy(args, 1, commandArgs, 0, args.length - 1);

        // The appender is attached to the "com.obnefen" category only while the command runs and
        // is removed in finally, so that messages from other threads are counted for as short a
        // time as possible. The counts read after it are the only measure of success.
        ThreadLogAppender appender = new ThreadLogAppender(Thread.currentThread().getName(), stdOut, stdErr);
        Category cat = Category.getInstance("com.obnefen");

        try {
            cat.addAppender(appender);

            command.execute(commandArgs, mBeanServer);
        } catch (Exception e) {
            // The exception is logged rather than rethrown, so the method still returns a status.
            log.error(e.getMessage());
        } finally {
            cat.removeAppender(appender);
        }

        int errors = appender.getLogCount(org.apache.log4j.Level.ERROR);
        int warnings = appender.getLogCount(org.apache.log4j.Level.WARN);

        // With 1 error and 2 warnings this prints "1 error, 2 warnings " with no line end.
        stdOut.print(new StringBuffer(String.valueOf(errors)).append(errors == 1 ? " error, " : " errors, ").append(warnings).append(warnings == 1 ? " warning " : " warnings ").toString());

        // Any error gives status 1; warnings alone still give 0.
        if (errors > 0) {
            return 1;
        }

        return 0;
    }

    /**
     * Exits with 1 when doMain counted errors, otherwise 0. For the client command main returns
     * without System.exit, so the JVM keeps running while non-daemon threads remain.
     */
    public static void main(String[] args) {
        int errors = doMain(args);

        if (args.length == 0) {
            if (errors > 0) {
                System.exit(1);
            }
            System.exit(0);
        }

        if (!CLIENT_GROUP_CMD.equals(args[0])) {
            if (errors > 0) {
                System.exit(1);
            }
            System.exit(0);
        }
    }

    public static int doMain(String[] args) {

        // Set before loadSystemProperties, so default.properties or version.properties replaces
        // this value if either defines the same key.
        System.setProperty("obnefen.prefs.factory",
                "com.obnefen.eas.util.prefs.FileSystemBasedObnefenPreferencesFactory");

        loadSystemProperties();

        // Without a command the usage is printed and 0 is returned, so main exits with 0.
        if (args == null || args.length < 1) {
            showUsage();
            return 0;
        }

        String commandStr = args[0];

        h command = null;
        try {
            command = ToolGroup.getToolGroupCommand(commandGroupMap, commandStr);
        } catch (IllegalArgumentException iaEx) {
            System.err.println(iaEx.getMessage());
            showUsage();
            return 1;
        }

        PrintWriter stdOut = new PrintWriter(System.out, true);
        PrintWriter stdErr = new PrintWriter(System.err, true);

        command.setStdOut(stdOut);
        command.setStdErr(stdErr);

        String[] commandArgs = new String[args.length - 1];
        System.arraycopy(args, 1, commandArgs, 0, args.length - 1);

        // Called before log4j is configured; a null result selects the log4j-tools.xml search in
        // configureAndInitLog4j.
        String logFile = command.getLogFile(commandArgs);

        configureAndInitLog4j(logFile);

        // Sets the command's static log so that messages logged during execute have a category.
        command.initLog4j();

        LogCountingAppender appender = new LogCountingAppender();

        Category cat = Category.getInstance("com.obnefen");
        // Attached to the parent "com.obnefen" category, so messages from categories below it
        // reach the appender through log4j additivity.
        cat.addAppender(appender);

        try {
            // No MBeanServer is passed on this path.
            command.execute(commandArgs, null);
        } catch (Exception e) {
            log.error(e.getMessage());
        }

        int errors = appender.getLogCount(org.apache.log4j.Priority.ERROR);
        int warnings = appender.getLogCount(org.apache.log4j.Priority.WARN);

        stdOut.println(new StringBuffer(String.valueOf(errors)).append(errors == 1 ? " error, " : " errors, ").append(warnings).append(warnings == 1 ? " warning " : " warnings ").toString());

        // make sure system out caches are flushed before we exit
        stdOut.flush();
        stdErr.flush();

        // Returns the error count itself, not a 0 or 1 status; main maps it.
        return errors;
    }

    protected static void loadSystemProperties() {

        // Stored in obnefen.install.dir, so later lookups of that property return the same
        // directory.
        String installDir = getInstallDir();

        System.setProperty("obnefen.install.dir", installDir);

        File versionPropertiesFile = new File(new File(new File(installDir), "config"),
                "version.properties");

        File configPropertiesFile = new File(new File(new File(installDir), "config"),
                "default.properties");

        // default.properties is required; without it a message goes to System.err and neither file
        // is merged.
        if (!configPropertiesFile.exists()) {
            System.err.println(new StringBuffer(String.valueOf(configPropertiesFile.getPath())).append(" not found").toString());
            return;
        }

        // System.getProperties returns the live table, so putAll changes the system properties
        // directly.
        Properties props = System.getProperties();

        props.putAll(n.load(configPropertiesFile, props));

        // version.properties is merged after default.properties, so a key present in both keeps
        // the version file's value.
        if (versionPropertiesFile.exists()) {
            props.putAll(n.load(versionPropertiesFile, props));
        }

    }

    /**
     * An explicit obnefen.install.dir wins. Otherwise the first java.library.path entry that is a
     * directory holding an eas.cmd file is used. If none is found the process exits with status 1.
     */
    protected static String getInstallDir() {

        String obnefenHome = System.getProperty("obnefen.install.dir");

        if (obnefenHome != null) {
            return obnefenHome;
        }

        StringTokenizer pathSep = new StringTokenizer(System
                .getProperty("java.library.path"), File.pathSeparator);

        // Entries are checked in path order, and the first match wins.
        while (pathSep.hasMoreTokens()) {

            File dir = new File(pathSep.nextToken());

            if (dir.exists() && dir.isDirectory()) {

                File easCmd = new File(dir, "eas.cmd");

                if (easCmd.exists() && easCmd.isFile()) {

                    return dir.getPath();
                }
            }
        }

        System.out.println("Cannot find Obnefen installation.");

        System.exit(1);

        // System.exit does not return normally; the throw only ends the method without a return
        // value.
        throw new ThreadDeath();
    }

    public static void showUsage() {
        System.out.println(getUsage());
    }

    public static String getUsage() {
        return mainTool.getSynopsis();
    }

    /**
     * Searches for the log4j XML file in this order: the command's own file, then
     * config/log4j-tools.xml in the server directory, then the same path in the install directory.
     * configureAndWatch also rechecks the chosen file every 30000 ms, that is every 30 seconds. If
     * no file exists, only the install-directory path is reported and log4j is not configured
     * here.
     */
    private static void configureAndInitLog4j(String logFile) {

        if (logFile != null) {
            DOMConfigurator.configureAndWatch(logFile, 30000);
        } else {
            File log4jFile = new File(
                    new StringBuffer(String.valueOf(getServerDir())).append(File.separator).append("config").append(File.separator).append("log4j-tools.xml").toString());
            if (log4jFile.exists()) {
                DOMConfigurator.configureAndWatch(log4jFile.getPath(), 30000);
            } else {
                log4jFile = new File(
                        new StringBuffer(String.valueOf(getInstallDir())).append(File.separator).append("config").append(File.separator).append("log4j-tools.xml").toString());
                if (log4jFile.exists()) {
                    DOMConfigurator.configureAndWatch(log4jFile.getPath(), 30000);
                } else {
                    System.out.println(new StringBuffer().append(log4jFile).append(" not found").toString());
                }
            }
        }

        // The Class object is looked up once and cached in mainClass; a failed lookup becomes
        // NoClassDefFoundError.
        Class clazz = mainClass;
        if (clazz == null) {
            try {
                clazz = Class.forName("com.obnefen.eas.cmdlinedrivers.Main");
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
            mainClass = clazz;
        }
        // The category is named after the class, so it falls under "com.obnefen" and its messages
        // reach the counting appender.
        log = Category.getInstance(clazz.getName());
    }

    static Class mainClass;

    static String getServerDir() {

        // Absolute path of the directory reported by Util.getServerDir.
        String serverDir = Util.getServerDir().getAbsolutePath();

        if (serverDir != null) {
            return serverDir;
        }

        System.out.println("Cannot find Obnefen server image.");

        System.exit(1);

        throw new ThreadDeath();
    }

}
