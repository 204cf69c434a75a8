/*
 * Drives server-domain administration through the J2EE Management EJB, either from the command
 * line or from Java callers. The work covers stopping and failing over servers, managing clusters,
 * system containers and JMS resources, and deploying or undeploying application archives. Each
 * static facade method builds a fresh command object and calls either a typed method or an
 * argument-driven entry point; the typed methods usually turn their parameters into an option
 * string and route back through execute. Each execute parses options with OptionParser, builds a
 * JMX ObjectName from the domain, server and other names, and calls jmxInvoke. jmxInvoke looks up
 * the management EJB through JNDI, invokes the MBean operation, and logs failures and returns null
 * instead of throwing. State shared across calls is limited to the static default InitialContext
 * and lazily cached Class objects, and main dispatches to a facade method by reflection.
 */
package com.obnefen.eas.d;

import com.obnefen.eas.api.a.StateContext;
import com.obnefen.eas.domainmanager.applicationrepository.DeploymentTargetImpl;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.o;
import com.obnefen.util.StreamUtil;
import com.obnefen.util.OptionParser;
import com.obnefen.util.m;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.j2ee.Management;
import javax.management.j2ee.ManagementHome;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POAHelper;

public class a
{
    /**
     * When set through setDefaultInitialContext, createManagementEJB looks the management EJB up
     * in this context instead of building a new InitialContext on each call. The field is static,
     * so the setting applies to every command object in the JVM until it is replaced.
     */
    static InitialContext defaultInitialContext;
    /**
     * Together with stringArrayClass, caches the Class objects that main needs for its reflective
     * lookup; each is filled on first use and reused afterwards.
     */
    static Class thisClass;
    static Class stringArrayClass;
    
    public static void setDefaultInitialContext(final InitialContext defaultInitialContext) {
        a.defaultInitialContext = defaultInitialContext;
    }
    
    /**
     * The String[] facade methods join their arguments with single spaces via toString and pass
     * that line to the command's execute overload for a String, so option parsing happens inside
     * the command. The overloads with named parameters call the command's typed method instead.
     */
    public static void stopServer(final String[] array) throws Exception {
        new StopServerCommand().execute(toString(array));
    }
    
    public static void stopServer(final String domain, final String server) throws Exception {
        new StopServerCommand().stopServer(domain, server);
    }
    
    public static void failoverServer(final String[] array) throws Exception {
        new FailoverServerCommand().execute(toString(array));
    }
    
    public static void failoverServer(final String domain, final String server, final String failover) throws Exception {
        new FailoverServerCommand().failoverServer(domain, server, failover);
    }
    
    /**
     * The version is read from the kernel MBean; because jmxInvoke logs and swallows failures, an
     * unreachable server yields null here rather than an exception.
     */
    public static String getServerVersion() throws Exception {
        return new GetServerVersionCommand().getServerVersion();
    }
    
    public static void stopWebDispatcher(final String[] array) throws Exception {
        new StopWebDispatcherCommand().execute(toString(array));
    }
    
    /**
     * Builds a StopServerCommand, so this shuts down the J2EEServer named by domain and server
     * through the same path as stopServer(domain, server).
     */
    public static void stopWebDispatcher(final String domain, final String server) throws Exception {
        new StopServerCommand().stopServer(domain, server);
    }
    
    /**
     * replicationLevel travels as text inside the option string and is parsed back into an Integer
     * in CreateClusterCommand.execute. An empty description is swapped for a placeholder on the
     * way; see createCluster.
     */
    public static void createCluster(final String domain, final String name, final String system, final String description, final int replicationLevel) throws Exception {
        new CreateClusterCommand().createCluster(domain, name, system, description, replicationLevel);
    }
    
    public static void createCluster(final String[] array) throws Exception {
        new CreateClusterCommand().execute(toString(array));
    }
    
    public static void removeCluster(final String domain, final String name) throws Exception {
        new RemoveClusterCommand().removeCluster(domain, name);
    }
    
    public static void removeCluster(final String[] array) throws Exception {
        new RemoveClusterCommand().execute(toString(array));
    }
    
    public static String[] listClusters(final String domain) throws Exception {
        return new ListClustersCommand().listClusters(domain);
    }
    
    /**
     * Bypasses the empty execute of ListClustersCommand and hands the raw options straight to
     * getClusterNames, which returns decoded cluster names.
     */
    public static String[] listClusters(final String[] array) throws Exception {
        return new ListClustersCommand().getClusterNames(array);
    }
    
    public static String[] listServers(final String domain) throws Exception {
        return new ListServersCommand().listServers(domain);
    }
    
    public static String[] listServers(final String[] array) throws Exception {
        return new ListServersCommand().getServerNames(array);
    }
    
    public static String[] listSystemContainers(final String domain, final String name) throws Exception {
        return new ListSystemContainersCommand().listSystemContainers(domain, name);
    }
    
    public static String[] listSystemContainers(final String[] array) throws Exception {
        return new ListSystemContainersCommand().getSystemContainerNames(array);
    }
    
    public static void createSystemContainer(final String[] array) throws Exception {
        new CreateSystemContainerCommand().execute(toString(array));
    }
    
    public static void createSystemContainer(final String domain, final String serverName, final String name) throws Exception {
        new CreateSystemContainerCommand().createSystemContainer(domain, serverName, name);
    }
    
    /**
     * Returns false both when the server answers false and when the call fails, so a false result
     * does not tell the two cases apart.
     */
    public static boolean pingServer(final String[] array) throws Exception {
        return new PingServerCommand().ping(array);
    }
    
    public static boolean pingServer(final String domain, final String name) throws Exception {
        return new PingServerCommand().pingServer(domain, name);
    }
    
    public static void removeSystemContainer(final String[] array) throws Exception {
        new RemoveSystemContainerCommand().execute(toString(array));
    }
    
    public static void removeSystemContainer(final String domain, final String serverName, final String name) throws Exception {
        new RemoveSystemContainerCommand().removeSystemContainer(domain, serverName, name);
    }
    
    public static void startSystemContainer(final String[] array) throws Exception {
        new StartSystemContainerCommand().execute(toString(array));
    }
    
    public static void startSystemContainer(final String domain, final String serverName, final String name) throws Exception {
        new StartSystemContainerCommand().startSystemContainer(domain, serverName, name);
    }
    
    public static void stopSystemContainer(final String[] array) throws Exception {
        new StopSystemContainerCommand().execute(toString(array));
    }
    
    /**
     * A null system name sends no option at all, so getSystemDump is invoked with a null argument.
     */
    public static String extract(final String s) throws Exception {
        return new ExtractCommand().extract(s);
    }
    
    public static void stopSystemContainer(final String domain, final String serverName, final String name) throws Exception {
        new StopSystemContainerCommand().stopSystemContainer(domain, serverName, name);
    }
    
    public static void restartSystemContainer(final String domain, final String serverName, final String name) throws Exception {
        new RestartSystemContainerCommand().restartSystemContainer(domain, serverName, name);
    }
    
    public static void deploy(final String[] array) throws Exception {
        new DeployCommand().execute(toString(array));
    }
    
    /**
     * s is the version, and a null version asks the repository for the next automatic version. b
     * activates the application after upload, file is the archive path, and b2 restarts the system
     * container afterwards.
     */
    public static void deploy(final String domain, final String serverName, final String name, final String application, final String s, final boolean b, final String file, final String[] array, final String[] array2, final boolean b2) throws Exception {
        new DeployCommand().deploy(domain, serverName, name, application, s, b, file, array, array2, b2);
    }
    
    public static void undeploy(final String[] array) throws Exception {
        new UndeployCommand().execute(toString(array));
    }
    
    /**
     * s is the version, which is appended to the option string as the text "null" when null; b
     * requests a restart of the system container after undeploying.
     */
    public static void undeploy(final String domain, final String serverName, final String name, final String application, final String s, final boolean b) throws Exception {
        new UndeployCommand().undeploy(domain, serverName, name, application, s, b);
    }
    
    public static String getServerProperty(final String serverProperty) throws Exception {
        return new GetServerPropertyCommand().getServerProperty(serverProperty);
    }
    
    /**
     * Joins the elements with single spaces and no trailing separator, e.g. ["--domain", "d1",
     * "--server", "s1"] becomes "--domain d1 --server s1". An empty array gives "", and a null
     * element is appended as the text "null".
     */
    static String toString(final String[] array) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; ++i) {
            sb.append(array[i]);
            if (i < array.length - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
    
    /**
     * Splits on StringTokenizer's default whitespace, so runs of spaces, tabs or newlines
     * collapse: "  a\tb  c " gives ["a", "b", "c"], and an empty or all-blank string gives an
     * empty array.
     */
    static String[] toStringArray(final String s) {
        final StringTokenizer stringTokenizer = new StringTokenizer(s);
        final ArrayList<String> list = new ArrayList<String>();
        while (stringTokenizer.hasMoreTokens()) {
            list.add(stringTokenizer.nextToken());
        }
        final String[] array = new String[list.size()];
        list.toArray(array);
        return array;
    }
    
    /**
     * execute is a no-op; the work is done in getServerProperty. The String overload of jmxInvoke
     * prefixes "EAS:name=", so the call targets the MBean "EAS:name=kernel".
     */
    public static class GetServerPropertyCommand extends AbstractCommand
    {
        public void execute(final String[] array) throws Exception {
        }
        
        public String getServerProperty(final String s) throws Exception {
            return (String)this.jmxInvoke("kernel", "getSystemProperty", new Object[] { s }, new String[] { "java.lang.String" });
        }
        
        public String getUsage() {
            return null;
        }
    }
    
    /**
     * Like GetServerPropertyCommand, this reaches "EAS:name=kernel", here calling getVersion with
     * an empty argument list and an empty signature.
     */
    public static class GetServerVersionCommand extends AbstractCommand
    {
        public void execute(final String[] array) throws Exception {
        }
        
        public String getServerVersion() throws Exception {
            return (String)this.jmxInvoke("kernel", "getVersion", new Object[0], new String[0]);
        }
        
        public String getUsage() {
            return null;
        }
    }
    
    /**
     * Asks a J2EEServer MBean to perform a planned failover onto a list of other servers given as
     * one comma-separated option.
     */
    public static class FailoverServerCommand extends AbstractCommand
    {
        /**
         * Caches the String[] Class object so that its JMX signature name is looked up once per
         * JVM.
         */
        static Class stringArrayClass;
        
        /**
         * For example, ("d1", "s1", "s2,s3") becomes "--domain d1 --server s1 --failover s2,s3"
         * before parsing.
         */
        public void failoverServer(final String s, final String s2, final String s3) throws Exception {
            this.execute(new StringBuffer("--domain ").append(s).append(" --server ").append(s2).append(" --failover ").append(s3).toString());
        }
        
        public void execute(final String[] array) throws Exception {
            // The case labels below repeat the last number of each entry in this array, so an
            // option added or renumbered here needs a matching case.
            final m[] array2 = { new m("domain", 1, null, 68), new m("server", 1, null, 83), new m("failover", 1, null, 102) };
            final OptionParser l = new OptionParser("FailoverServer", array, "", array2);
            String s = null;
            String s2 = null;
            String[] array3 = (String[])null;
			int i;
            while ((i = l.getopt()) != -1) {
                switch (i) {
                    case 102: {
                        final String optarg = l.getOptarg();
                        if (optarg == null) {
                            array3 = new String[0];
                            break;
                        }
                        // "s2,s3" becomes ["s2", "s3"]. A --failover with no value gives an empty
                        // array, and an absent option leaves array3 null, which is still passed as
                        // the single argument.
                        array3 = optarg.split(",");
                        if (array3 == null) {
                            array3 = new String[0];
                            break;
                        }
                        break;
                    }
                    case 68: {
                        s = l.getOptarg();
                        break;
                    }
                    case 83: {
                        s2 = l.getOptarg();
                        break;
                    }
                }
            }
            // The domain becomes the ObjectName domain and the server its name key: "d1" and "s1"
            // give "d1:j2eeType=J2EEServer,name=s1". A missing --domain turns into the literal
            // text "null" through String.valueOf.
            final ObjectName objectName = new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=J2EEServer,name=").append(s2).toString());
            final Object[] array4 = { array3 };
            final String[] array5 = new String[1];
            // Class.getName on the String[] class returns "[Ljava.lang.String;", the form JMX
            // expects in an operation signature for a String array parameter.
            Class stringArrayClass2 = FailoverServerCommand.stringArrayClass;
            if (stringArrayClass2 == null) {
                try {
                    stringArrayClass2 = Class.forName("[Ljava.lang.String;");
                }
                catch (ClassNotFoundException ex) {
                    throw new NoClassDefFoundError(ex.getMessage());
                }
                FailoverServerCommand.stringArrayClass = stringArrayClass2;
            }
            array5[0] = stringArrayClass2.getName();
            this.jmxInvoke(objectName, "performPlannedFailOver", array4, array5);
        }
        
        public String getUsage() {
            return null;
        }
    }
    
    /**
     * Shuts down one J2EEServer MBean by invoking its shutdown operation with no arguments.
     */
    public static class StopServerCommand extends AbstractCommand
    {
        public void stopServer(final String s, final String s2) throws Exception {
            // Passes the options as an array directly, so domain or server values containing
            // spaces are not split the way the joined-string route in other commands would split
            // them.
            this.execute(new String[] { "--domain", s, "--server", s2 });
        }
        
        public void execute(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 68), new m("server", 1, null, 83) };
            final OptionParser l = new OptionParser("StopServer", array, "D:S:", array2);
            String s = null;
            String s2 = null;
			int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 68: {
                        s = l.getOptarg();
                        break;
                    }
                    case 83: {
                        s2 = l.getOptarg();
                        break;
                    }
                }
            }
            // For domain "d1" and server "s1" this invokes shutdown on
            // "d1:j2eeType=J2EEServer,name=s1"; a failure is only logged by jmxInvoke.
            this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=J2EEServer,name=").append(s2).toString()), "shutdown", new Object[0], new String[0]);
        }
        
        public String getUsage() {
            return null;
        }
    }
    
    /**
     * Creates and removes JMS destinations and connection factories through the JMSResource MBean
     * of a server. The typed methods can be called directly, while execute parses a full command
     * line and may terminate the JVM on bad input.
     */
    public static class JmsCommand extends AbstractCommand
    {
        public void createTopic(final String s, final String s2, final String s3, final String s4, final String s5) throws Exception {
            this.createDestination(s, s2, s3, s4, s5, "Topic");
        }
        
        public void createQueue(final String s, final String s2, final String s3, final String s4, final String s5) throws Exception {
            this.createDestination(s, s2, s3, s4, s5, "Queue");
        }
        
        /**
         * The arguments are name, description, JNDI name and kind, and the kind is expanded to a
         * javax.jms interface name. For example, ("d1", "s1", "Quotes", null, "jms/Quotes",
         * "Topic") calls createDestination on "d1:j2eeType=JMSResource,name=JMS,J2EEServer=s1"
         * with "javax.jms.Topic" as the fourth argument.
         */
        public void createDestination(final String s, final String s2, final String s3, final String s4, final String s5, final String s6) throws Exception {
            this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=JMSResource,").append("name=JMS,").append("J2EEServer=").append(s2).toString()), "createDestination", new Object[] { s3, s4, s5, new StringBuffer("javax.jms.").append(s6).toString() }, new String[] { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" });
        }
        
        public void removeDestination(final String s, final String s2, final String s3) throws Exception {
            // Destinations are addressed by name alone: removing "Quotes" from "d1" and "s1"
            // targets "d1:j2eeType=JMSDestination,name=Quotes,J2EEServer=s1,JMSResource=JMS", so
            // the kind plays no part.
            this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=JMSDestination,").append("name=").append(s3).append(",J2EEServer=").append(s2).append(",JMSResource=JMS").toString()), "remove", new Object[0], new String[0]);
        }
        
        public void createQueueConnectionFactory(final String s, final String s2, final String s3, final String s4, final String s5, final String s6, final String s7, final String s8) throws Exception {
            this.createConnectionFactory(s, s2, s3, s4, s5, "Queue", s6, s7, s8);
        }
        
        public void createTopicConnectionFactory(final String s, final String s2, final String s3, final String s4, final String s5, final String s6, final String s7, final String s8) throws Exception {
            this.createConnectionFactory(s, s2, s3, s4, s5, "Topic", s6, s7, s8);
        }
        
        /**
         * s6 is the kind, which is expanded so that "Queue" becomes
         * "javax.jms.QueueConnectionFactory". s7, s8 and s9 are the default user, password and
         * client id, sent with the others as seven String arguments in this order.
         */
        public void createConnectionFactory(final String s, final String s2, final String s3, final String s4, final String s5, final String s6, final String s7, final String s8, final String s9) throws Exception {
            this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=JMSResource,").append("name=JMS,").append("J2EEServer=").append(s2).toString()), "createConnectionFactory", new Object[] { s3, s4, s5, new StringBuffer("javax.jms.").append(s6).append("ConnectionFactory").toString(), s7, s8, s9 }, new String[] { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" });
        }
        
        /**
         * Like removeDestination, this addresses the factory by name under the server's JMS
         * resource, so queue and topic factories share one namespace here.
         */
        public void removeConnectionFactory(final String s, final String s2, final String s3) throws Exception {
            this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=JMSConnectionFactory,").append("name=").append(s3).append(",J2EEServer=").append(s2).append(",JMSResource=JMS").toString()), "remove", new Object[0], new String[0]);
        }
        
        public String getUsage() {
            return "eas jms --domain <domain> --server <server> <command> <transport> [--factory <factory options> | --name <object name> ]  --jndi-name <jndi-name> \ncommands:\n\t--create              \n\t--remove              \ntransport:\n\t--topic               \n\t--queue               \nfactopy options:\n\t--user-name <default user> \n\t--password  <default password> \n\t--client-id <client id> \nother:\n\t--help                \tPrint this\n\nFor example, to create a topic use:\n\t eas jms --create --topic --name=StockQuotes --jndi-name=jms/StockQuotes \n\nFor example, to remove a queue factory:\n\t eas jms --remove --queue --factory --jndi-name=ServiceMessageFactory \n\ncreate operations optionally take defines...";
        }
        
        /**
         * Each option sets one local: s is the operation, s2 the kind, b the factory flag, s3 the
         * name, s4 the JNDI name, s5 the description, and s6, s7 and s8 the client id, user and
         * password. Invalid input prints the usage and calls System.exit, which ends the whole JVM
         * and not just this command.
         */
        public void execute(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 68), new m("server", 1, null, 83), new m("create", 0, null, 99), new m("description", 0, null, 100), new m("remove", 0, null, 114), new m("topic", 0, null, 116), new m("queue", 0, null, 113), new m("factory", 0, null, 102), new m("name", 1, null, 110), new m("jndi-name", 1, null, 78), new m("help", 0, null, 104), new m("user-name", 1, null, 85), new m("password", 1, null, 80), new m("client-id", 1, null, 67) };
            // The domain and server default to these system properties and are replaced by
            // --domain and --server when those options are given.
            String property = System.getProperty("obnefen.domain.name");
            String property2 = System.getProperty("obnefen.server.name");
            String s = null;
            String s2 = null;
            boolean b = false;
            String s3 = null;
            String s4 = null;
            String s5 = null;
            String s6 = null;
            String s7 = null;
            String s8 = null;
            final OptionParser l = new OptionParser("jms", array, "D:S:cd:rtqfn:N:hU:P:C:", array2);
			int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 99: {
                        // Only one of --create and --remove is allowed; a second one exits with
                        // status 1 after naming the earlier choice.
                        if (s != null) {
                            System.out.println(new StringBuffer("operation --").append(s).append(" already specified").toString());
                            System.out.println(this.getUsage());
                            System.exit(1);
                        }
                        s = "create";
                        continue;
                    }
                    // --topic and --queue are mutually exclusive in the same way, and the message
                    // names the kind already chosen in lower case.
                    case 116: {
                        if (s2 != null) {
                            System.out.println(new StringBuffer("kind --").append(s2.toLowerCase()).append(" already specified").toString());
                            System.out.println(this.getUsage());
                            System.exit(1);
                        }
                        s2 = "Topic";
                        continue;
                    }
                    case 113: {
                        if (s2 != null) {
                            System.out.println(new StringBuffer("kind --").append(s2.toLowerCase()).append(" already specified").toString());
                            System.out.println(this.getUsage());
                            System.exit(1);
                        }
                        s2 = "Queue";
                        continue;
                    }
                    case 114: {
                        if (s != null) {
                            System.out.println(new StringBuffer("operation --").append(s).append(" already specified").toString());
                            System.out.println(this.getUsage());
                            System.exit(1);
                        }
                        s = "remove";
                        continue;
                    }
                    // --factory switches both create and remove from destinations to connection
                    // factories.
                    case 102: {
                        b = true;
                        continue;
                    }
                    // A repeated --name is rejected here, while repeated --user-name, --password
                    // and --client-id options simply overwrite one another.
                    case 110: {
                        if (s3 != null) {
                            System.out.println(new StringBuffer("name ").append(s3).append(" already specified").toString());
                            System.out.println(this.getUsage());
                            System.exit(1);
                        }
                        s3 = l.getOptarg();
                        continue;
                    }
                    case 78: {
                        if (s4 != null) {
                            System.out.println(new StringBuffer("jndi-name ").append(s4).append(" already specified").toString());
                            System.out.println(this.getUsage());
                            System.exit(1);
                        }
                        s4 = l.getOptarg();
                        continue;
                    }
                    // --help prints the usage and exits with status 0 as soon as it is seen, even
                    // if other options follow.
                    case 104: {
                        System.out.println(this.getUsage());
                        System.exit(0);
                        continue;
                    }
                    case 68: {
                        property = l.getOptarg();
                        continue;
                    }
                    case 83: {
                        property2 = l.getOptarg();
                        continue;
                    }
                    case 100: {
                        if (s5 != null) {
                            System.out.println(new StringBuffer("description --").append(s5).append(" already specified").toString());
                            System.out.println(this.getUsage());
                            System.exit(1);
                        }
                        s5 = l.getOptarg();
                        continue;
                    }
                    case 85: {
                        s7 = l.getOptarg();
                        continue;
                    }
                    case 80: {
                        s8 = l.getOptarg();
                        continue;
                    }
                    case 67: {
                        s6 = l.getOptarg();
                        continue;
                    }
                }
            }
            // Leftover positional arguments print the usage and return without exiting, unlike the
            // other checks below.
            if (array.length != l.getOptind()) {
                System.out.println("Too many arguments");
                System.out.println(this.getUsage());
                return;
            }
            if (s == null) {
                System.out.println("no operation specified");
                System.out.println(this.getUsage());
                System.exit(1);
            }
            // A kind is required only for create, because the remove object names built above do
            // not include it.
            if (s2 == null && !"remove".equals(s)) {
                System.out.println("no kind specified");
                System.out.println(this.getUsage());
                System.exit(1);
            }
            // The name falls back to the JNDI name, so "--create --topic --jndi-name jms/Quotes"
            // creates a destination named "jms/Quotes".
            if (s3 == null) {
                s3 = s4;
            }
            if (s3 == null) {
                System.out.println("no name specified");
                System.out.println(this.getUsage());
                System.exit(1);
            }
            // By this point s is either "create" or "remove", since the parser sets no other
            // value; the trailing else prints the usage and exits.
            if (s.equals("create")) {
                if (b) {
                    this.createConnectionFactory(property, property2, s3, s5, s4, s2, s7, s8, s6);
                }
                else {
                    this.createDestination(property, property2, s3, s5, s4, s2);
                }
            }
            else if (s.equals("remove")) {
                if (b) {
                    this.removeConnectionFactory(property, property2, s3);
                }
                else {
                    this.removeDestination(property, property2, s3);
                }
            }
            else {
                System.out.println(this.getUsage());
                System.exit(1);
            }
        }
    }
    
    /**
     * Removes one application version from the repository MBean of a domain and can then restart
     * the system container that held it.
     */
    public static class UndeployCommand extends AbstractCommand
    {
        /**
         * Caches the DeploymentTarget Class so that its name for the JMX signature is resolved
         * once.
         */
        static Class deploymentTargetClass;
        
        /**
         * Missing system or application names are logged as errors rather than thrown, so the
         * caller gets a normal return. A null version is appended as the text "null" instead of
         * being omitted.
         */
        public void undeploy(final String s, final String s2, final String s3, final String s4, final String s5, final boolean b) throws Exception {
            if (s3 == null) {
                this.log.error((Object)"Error while undeploying the application: No system-name was specified. Please specify a system-name and try again.");
            }
            else if (s4 == null) {
                this.log.error((Object)"Error while undeploying the application: No application-name was specified. Please specify a application-name and try again.");
            }
            else if (!b) {
                this.execute(new StringBuffer("--domain ").append(s).append(" --server ").append(s2).append(" --system ").append(s3).append(" --name ").append(s4).append(" --version ").append(s5).toString());
            }
            else {
                this.execute(new StringBuffer("--domain ").append(s).append(" --server ").append(s2).append(" --system ").append(s3).append(" --name ").append(s4).append(" --version ").append(s5).append(" --restart").toString());
            }
        }
        
        /**
         * The parser is labeled "Deploy" here as well; the labels below must match the entries'
         * numbers, and --restart only sets a flag.
         */
        public void execute(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 68), new m("server", 1, null, 83), new m("system", 1, null, 115), new m("name", 1, null, 110), new m("version", 1, null, 118), new m("restart", 0, null, 114) };
            final OptionParser l = new OptionParser("Deploy", array, "", array2);
            String s = null;
            String s2 = null;
            String s3 = null;
            String s4 = null;
            String s5 = null;
            boolean b = false;
			int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 110: {
                        s4 = l.getOptarg();
                        continue;
                    }
                    case 114: {
                        b = true;
                        continue;
                    }
                    case 68: {
                        s = l.getOptarg();
                        continue;
                    }
                    case 83: {
                        s2 = l.getOptarg();
                        continue;
                    }
                    case 115: {
                        s3 = l.getOptarg();
                        continue;
                    }
                    case 118: {
                        s5 = l.getOptarg();
                        continue;
                    }
                }
            }
            // For domain "d1" this targets
            // "d1:j2eeType=ObnefenApplicationRepository,name=filebasedApplicationRepository", one
            // repository for the whole domain.
            final ObjectName objectName = new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=ObnefenApplicationRepository,name=filebasedApplicationRepository").toString());
            // The target couples the server and system names and is sent as a serialized argument.
            final DeploymentTargetImpl deploymentTargetImpl = new DeploymentTargetImpl(s2, s3);
            final Object[] array3 = { deploymentTargetImpl, s4, s5 };
            final String[] array4 = new String[3];
            // The signature names the DeploymentTarget interface, not DeploymentTargetImpl,
            // because JMX matches an operation by its declared parameter types.
            Class deploymentTargetClass2 = UndeployCommand.deploymentTargetClass;
            if (deploymentTargetClass2 == null) {
                try {
                    deploymentTargetClass2 = Class.forName("com.obnefen.eas.api.applicationrepository.DeploymentTarget");
                }
                catch (ClassNotFoundException ex) {
                    throw new NoClassDefFoundError(ex.getMessage());
                }
                UndeployCommand.deploymentTargetClass = deploymentTargetClass2;
            }
            array4[0] = deploymentTargetClass2.getName();
            array4[1] = "java.lang.String";
            array4[2] = "java.lang.String";
            this.jmxInvoke(objectName, "undeploy", array3, array4);
            // The restart goes through a.restartSystemContainer, so a cluster name given as the
            // server restarts the system on every member server that hosts it.
            if (b) {
                a.restartSystemContainer(s, s2, s3);
            }
        }
        
        public String getUsage() {
            return "--domain <domain-name> --server <server-name> --system <systemname> --name <appname> --version <version>[--restart]";
        }
    }
    
    /**
     * Uploads an application archive to the domain's repository MBean and then optionally
     * activates it and restarts its system container.
     */
    public static class DeployCommand extends AbstractCommand
    {
        /**
         * These two fields cache the Class objects whose names form the signature of the deploy
         * and activate operations.
         */
        static Class deploymentTargetClass;
        static Class byteArrayClass;
        
        /**
         * Steps in order: read the archive, pick a version (asking the repository when s5 is
         * null), deploy, activate if b is set, then restart if b2 is set. jmxInvoke swallows
         * remote failures, so a failed nextAutoVersion leaves s5 null and the deploy proceeds with
         * a null version.
         */
        public void deploy(final String s, final String s2, final String s3, final String s4, String s5, final boolean b, final String s6, final String[] array, final String[] array2, final boolean b2) throws Exception {
            try {
                // The archive is read fully into memory before any remote call, so a missing file
                // stops the method before it contacts the server.
                final byte[] loadArchive = this.loadArchive(new File(s6));
                final DeploymentTargetImpl deploymentTargetImpl = new DeploymentTargetImpl(s2, s3);
                final ObjectName objectName = new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=ObnefenApplicationRepository,name=filebasedApplicationRepository").toString());
                // Only the target and application name are sent; the repository answers with the
                // version string to use for the deploy below.
                if (s5 == null) {
                    final Object[] array3 = { deploymentTargetImpl, s4 };
                    final String[] array4 = new String[2];
                    Class deploymentTargetClass2 = DeployCommand.deploymentTargetClass;
                    if (deploymentTargetClass2 == null) {
                        try {
                            deploymentTargetClass2 = Class.forName("com.obnefen.eas.api.applicationrepository.DeploymentTarget");
                        }
                        catch (ClassNotFoundException ex) {
                            throw new NoClassDefFoundError(ex.getMessage());
                        }
                        DeployCommand.deploymentTargetClass = deploymentTargetClass2;
                    }
                    array4[0] = deploymentTargetClass2.getName();
                    array4[1] = "java.lang.String";
                    s5 = (String)this.jmxInvoke(objectName, "nextAutoVersion", array3, array4);
                }
                // The whole archive travels as one byte[] argument, so its full size is held in
                // memory on both sides of the call.
                final Object[] array5 = { deploymentTargetImpl, s4, s5, loadArchive };
                final String[] array6 = new String[4];
                Class deploymentTargetClass3 = DeployCommand.deploymentTargetClass;
                if (deploymentTargetClass3 == null) {
                    try {
                        deploymentTargetClass3 = Class.forName("com.obnefen.eas.api.applicationrepository.DeploymentTarget");
                    }
                    catch (ClassNotFoundException ex2) {
                        throw new NoClassDefFoundError(ex2.getMessage());
                    }
                    DeployCommand.deploymentTargetClass = deploymentTargetClass3;
                }
                array6[0] = deploymentTargetClass3.getName();
                array6[1] = "java.lang.String";
                array6[2] = "java.lang.String";
                // Class.forName("[B").getName() is "[B", the JMX signature form of a byte array.
                Class byteArrayClass2 = DeployCommand.byteArrayClass;
                if (byteArrayClass2 == null) {
                    try {
                        byteArrayClass2 = Class.forName("[B");
                    }
                    catch (ClassNotFoundException ex3) {
                        throw new NoClassDefFoundError(ex3.getMessage());
                    }
                    DeployCommand.byteArrayClass = byteArrayClass2;
                }
                array6[3] = byteArrayClass2.getName();
                this.jmxInvoke(objectName, "deploy", array5, array6);
                // Activation reuses the same target, name and resolved version, so an
                // automatically chosen version is activated as well.
                if (b) {
                    final Object[] array7 = { deploymentTargetImpl, s4, s5 };
                    final String[] array8 = new String[3];
                    Class deploymentTargetClass4 = DeployCommand.deploymentTargetClass;
                    if (deploymentTargetClass4 == null) {
                        try {
                            deploymentTargetClass4 = Class.forName("com.obnefen.eas.api.applicationrepository.DeploymentTarget");
                        }
                        catch (ClassNotFoundException ex4) {
                            throw new NoClassDefFoundError(ex4.getMessage());
                        }
                        DeployCommand.deploymentTargetClass = deploymentTargetClass4;
                    }
                    array8[0] = deploymentTargetClass4.getName();
                    array8[1] = "java.lang.String";
                    array8[2] = "java.lang.String";
                    this.jmxInvoke(objectName, "activate", array7, array8);
                }
            }
            catch (FileNotFoundException ex5) {
                // The missing-file exception is logged with an empty message and swallowed, so
                // execution continues to the restart check below.
                this.log.error((Object)"", (Throwable)ex5);
            }
            // The restart runs after a successful deploy and also after a missing file. Other
            // IOExceptions from loadArchive propagate and skip it.
            if (b2) {
                a.restartSystemContainer(s, s2, s3);
            }
        }
        
        /**
         * Copies the file into a ByteArrayOutputStream and returns its bytes; a zero-length file
         * gives an empty array.
         */
        private byte[] loadArchive(final File file) throws IOException {
            FileInputStream inputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                inputStream = new FileInputStream(file);
                byteArrayOutputStream = new ByteArrayOutputStream();
                StreamUtil.copyStream(inputStream, byteArrayOutputStream);
                return byteArrayOutputStream.toByteArray();
            }
            finally {
                // Closing a ByteArrayOutputStream has no effect; the input stream is closed in the
                // finally block whether or not the copy succeeds.
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        
        /**
         * Options map to locals as follows: --name to s5, --file to s4 and --version to s6. They
         * are passed in deploy's order, so "--name shop --file shop.ear --version 2" calls
         * deploy(d, s, sys, "shop", "2", true, "shop.ear", ...).
         */
        public void execute(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 68), new m("server", 1, null, 83), new m("system", 1, null, 115), new m("name", 1, null, 110), new m("version", 1, null, 118), new m("noactivation", 0, null, 97), new m("file", 1, null, 102), new m("restart", 0, null, 114) };
            final OptionParser l = new OptionParser("Deploy", array, "", array2);
            String s = null;
            String s2 = null;
            String s3 = null;
            String s4 = null;
            String s5 = null;
            String s6 = null;
            // Activation is on by default and only --noactivation turns it off; --restart defaults
            // to off.
            boolean b = true;
            boolean b2 = false;
			int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 110: {
                        s5 = l.getOptarg();
                        continue;
                    }
                    case 97: {
                        b = false;
                        continue;
                    }
                    case 114: {
                        b2 = true;
                        continue;
                    }
                    case 68: {
                        s = l.getOptarg();
                        continue;
                    }
                    case 83: {
                        s2 = l.getOptarg();
                        continue;
                    }
                    case 115: {
                        s3 = l.getOptarg();
                        continue;
                    }
                    case 102: {
                        s4 = l.getOptarg();
                        continue;
                    }
                    case 118: {
                        s6 = l.getOptarg();
                        continue;
                    }
                }
            }
            this.deploy(s, s2, s3, s5, s6, b, s4, new String[0], new String[0], b2);
        }
        
        public String getUsage() {
            return "--domain <domainname> --server <servername> --system <systemname> --name <appname> --version <version>--file <archivefile> [--restart]";
        }
    }
    
    /**
     * Lists the system containers of one server and answers whether a given system is among them;
     * the restart, start and stop commands use it to walk cluster members.
     */
    public static class ListSystemContainersCommand extends AbstractCommand
    {
        public void execute(final String[] array) throws Exception {
        }
        
        public String[] listSystemContainers(final String s, final String s2) throws Exception {
            return this.getSystemContainerNames(new String[] { "--domain", s, "--server", s2 });
        }
        
        /**
         * Compares exact, case-sensitive decoded names one by one. A null name in the list never
         * matches, while a null s3 throws NullPointerException once the list is non-empty.
         */
        public boolean isSystemOnServer(final String s, final String s2, final String s3) throws Exception {
            final String[] systemContainerNames = this.getSystemContainerNames(new String[] { "--domain", s, "--server", s2 });
            if (systemContainerNames != null) {
                for (int i = 0; i < systemContainerNames.length; ++i) {
                    if (s3.equals(systemContainerNames[i])) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        
        /**
         * These option entries use different numbers than the other commands' domain and server
         * options, and the case labels follow them, so the two must change together.
         */
        public String[] getSystemContainerNames(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 100), new m("server", 1, null, 115) };
            final OptionParser l = new OptionParser("ListSystemConatiners", array, "", array2);
            String s = null;
            String s2 = null;
			int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 100: {
                        s = l.getOptarg();
                        continue;
                    }
                    case 115: {
                        s2 = l.getOptarg();
                        continue;
                    }
                }
            }
            String[] array3 = (String[])null;
            // jmxInvoke yields null on failure, which becomes an empty list here, so an
            // unreachable server looks like one with no system containers.
            final String[] array4 = (String[])this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=J2EEServer,name=").append(s2).toString()), "getSystemContainers", new Object[0], new String[0]);
            if ((array3 = array4) == null) {
                array3 = new String[0];
            }
            final ArrayList list = new ArrayList();
            for (int i = 0; i < array3.length; ++i) {
                // Each returned object name is reduced to its name value, e.g.
                // "d1:j2eeType=J2EESystemContainer,J2EEServer=s1,name=sysA" gives "sysA".
                list.add(this.decodeJSR77Name(array3[i]));
            }
            return (String[])list.toArray(new String[0]);
        }
        
        public String getUsage() {
            return "";
        }
    }
    
    /**
     * Lists the server names of a domain by asking the J2EEDomain MBean for getServers and
     * decoding each returned object name.
     */
    public static class ListServersCommand extends AbstractCommand
    {
        public void execute(final String[] array) throws Exception {
        }
        
        public String[] listServers(final String s) throws Exception {
            return this.getServerNames(new String[] { "--domain", s });
        }
        
        public String[] getServerNames(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 100) };
            final OptionParser l = new OptionParser("ListServers", array, "", array2);
            String s = null;
            int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 100: {
                        s = l.getOptarg();
                        continue;
                    }
                }
            }
            String[] array3 = (String[])null;
            // The domain string serves as both the ObjectName domain and the name key: "d1" gives
            // "d1:j2eeType=J2EEDomain,name=d1".
            final String[] array4 = (String[])this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=J2EEDomain,name=").append(s).toString()), "getServers", new Object[0], new String[0]);
            if ((array3 = array4) == null) {
                array3 = new String[0];
            }
            final ArrayList list = new ArrayList();
            for (int i = 0; i < array3.length; ++i) {
                list.add(this.decodeJSR77Name(array3[i]));
            }
            return (String[])list.toArray(new String[0]);
        }
        
        public String getUsage() {
            return "";
        }
    }
    
    /**
     * Same flow as ListServersCommand, calling getClusters on the J2EEDomain MBean; a failed call
     * gives an empty array, not null.
     */
    public static class ListClustersCommand extends AbstractCommand
    {
        public void execute(final String[] array) throws Exception {
        }
        
        public String[] listClusters(final String s) throws Exception {
            return this.getClusterNames(new String[] { "--domain", s });
        }
        
        public String[] getClusterNames(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 100) };
            final OptionParser l = new OptionParser("ListClusters", array, "", array2);
            String s = null;
            int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 100: {
                        s = l.getOptarg();
                        continue;
                    }
                }
            }
            String[] array3 = (String[])null;
            final String[] array4 = (String[])this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=J2EEDomain,name=").append(s).toString()), "getClusters", new Object[0], new String[0]);
            if ((array3 = array4) == null) {
                array3 = new String[0];
            }
            final ArrayList list = new ArrayList();
            for (int i = 0; i < array3.length; ++i) {
                list.add(this.decodeJSR77Name(array3[i]));
            }
            return (String[])list.toArray(new String[0]);
        }
        
        public String getUsage() {
            return "";
        }
    }
    
    /**
     * Destroys a cluster by invoking destroy on its Cluster MBean.
     */
    public static class RemoveClusterCommand extends AbstractCommand
    {
        public void removeCluster(final String s, final String s2) throws Exception {
            this.execute(new StringBuffer("--domain ").append(s).append(" --cluster ").append(s2).toString());
        }
        
        public void execute(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 100), new m("cluster", 1, null, 99) };
            final OptionParser l = new OptionParser("RemoveCluster", array, "", array2);
            String s = null;
            String s2 = null;
			int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 99: {
                        s2 = l.getOptarg();
                        continue;
                    }
                    case 100: {
                        s = l.getOptarg();
                        continue;
                    }
                }
            }
            // Domain "d1" and cluster "c1" target "d1:j2eeType=Cluster,name=c1".
            this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=Cluster,name=").append(s2).toString()), "destroy", new Object[0], new String[0]);
        }
        
        public String getUsage() {
            return "";
        }
    }
    
    /**
     * Creates a cluster on the J2EEDomain MBean from a name, system, description and replication
     * level.
     */
    public static class CreateClusterCommand extends AbstractCommand
    {
        /**
         * A null description throws NullPointerException at the equals check below.
         */
        public void createCluster(final String s, final String s2, final String s3, String s4, final int n) throws Exception {
            // an empty description would vanish from the command line, so a placeholder stands in for it
            if (s4.equals("")) {
                s4 = "internalDefaultDescription";
            }
            this.execute(new StringBuffer("--domain ").append(s).append(" --cluster ").append(s2).append(" --system ").append(s3).append(" --description ").append(s4).append(" --replicationlevel ").append(String.valueOf(n)).toString());
        }
        
        public void execute(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 100), new m("cluster", 1, null, 99), new m("system", 1, null, 115), new m("description", 1, null, 116), new m("replicationlevel", 1, null, 108) };
            final OptionParser l = new OptionParser("CreateCluster", array, "", array2);
            String s = null;
            String s2 = null;
            String s3 = null;
            String s4 = null;
            Integer value = null;
			int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 99: {
                        s2 = l.getOptarg();
                        continue;
                    }
                    case 100: {
                        s = l.getOptarg();
                        continue;
                    }
                    case 108: {
                        // The level is parsed as a decimal Integer: "2" gives 2, a non-numeric
                        // value throws NumberFormatException, and an absent option sends null.
                        value = new Integer(l.getOptarg());
                        continue;
                    }
                    case 115: {
                        s3 = l.getOptarg();
                        continue;
                    }
                    case 116: {
                        s4 = l.getOptarg();
                        continue;
                    }
                }
            }
            // The placeholder is turned back into an empty description here, so a real description
            // spelled exactly like the placeholder is also emptied. A missing --description throws
            // NullPointerException.
            if (s4.equals("internalDefaultDescription")) {
                s4 = "";
            }
            // The description comes before the system in the argument order, unlike on the command
            // line; the call targets "d1:j2eeType=J2EEDomain,name=d1" for domain "d1".
            this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=J2EEDomain,name=").append(s).toString()), "createCluster", new Object[] { s2, s4, s3, value }, new String[] { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.Integer" });
        }
        
        public String getUsage() {
            return "";
        }
    }
    
    /**
     * Restarts a system container either on one server or, when the server name matches a cluster,
     * on every server of the domain that hosts the system.
     */
    public static class RestartSystemContainerCommand extends AbstractCommand
    {
        public void restartSystemContainer(final String s, final String s2, final String s3) throws Exception {
            this.execute(new StringBuffer("--domain ").append(s).append(" -server ").append(s2).append(" --system ").append(s3).toString());
        }
        
        /**
         * Afterwards s is the domain, s2 the server or cluster name, and s3 the system name.
         */
        public void execute(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 68), new m("server", 1, null, 83), new m("system", 1, null, 115) };
            final OptionParser l = new OptionParser("RestartSystemContainer", array, "", array2);
            String s = null;
            String s2 = null;
            String s3 = null;
			int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 68: {
                        s = l.getOptarg();
                        continue;
                    }
                    case 83: {
                        s2 = l.getOptarg();
                        continue;
                    }
                    case 115: {
                        s3 = l.getOptarg();
                        continue;
                    }
                }
            }
            boolean b = false;
            // The server name is checked against the domain's cluster names; with "c1" among them,
            // "--server c1" fans out instead of addressing a server called c1.
            final String[] array3 = (String[])new ListClustersCommand().listClusters(s);
            for (int i = 0; i < array3.length; ++i) {
                if (s2.equals(array3[i])) {
                    b = true;
                    break;
                }
            }
            if (b) {
                final String[] array4 = (String[])new ListServersCommand().listServers(s);
                if (array4 == null) {
                    return;
                }
                // Each server is asked separately whether it hosts the system, so servers without
                // it are skipped; one listing call is made per server.
                for (int n2 = 0; n2 < array4.length; ++n2) {
                    if (new ListSystemContainersCommand().isSystemOnServer(s, array4[n2], s3)) {
                        this.restart(s, array4[n2], s3);
                    }
                }
            }
            else {
                this.restart(s, s2, s3);
            }
        }
        
        /**
         * Domain "d1", server "s1" and system "sysA" target
         * "d1:j2eeType=J2EESystemContainer,J2EEServer=s1,name=sysA".
         */
        protected void restart(final String s, final String s2, final String s3) throws Exception {
            this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=J2EESystemContainer,J2EEServer=").append(s2).append(",name=").append(s3).toString()), "restart", new Object[0], new String[0]);
        }
        
        public String getUsage() {
            return "--system <systemname> | -s <systemname>";
        }
    }
    
    /**
     * Same cluster fan-out as RestartSystemContainerCommand, invoking start instead of restart on
     * each system container MBean.
     */
    public static class StartSystemContainerCommand extends AbstractCommand
    {
        public void startSystemContainer(final String s, final String s2, final String s3) throws Exception {
            this.execute(new StringBuffer("--domain ").append(s).append(" -server ").append(s2).append(" --system ").append(s3).toString());
        }
        
        public void execute(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 68), new m("server", 1, null, 83), new m("system", 1, null, 115) };
            final OptionParser l = new OptionParser("StartSystemContainer", array, "", array2);
            String s = null;
            String s2 = null;
            String s3 = null;
			int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 68: {
                        s = l.getOptarg();
                        continue;
                    }
                    case 83: {
                        s2 = l.getOptarg();
                        continue;
                    }
                    case 115: {
                        s3 = l.getOptarg();
                        continue;
                    }
                }
            }
            boolean b = false;
            final String[] array3 = (String[])new ListClustersCommand().listClusters(s);
            for (int i = 0; i < array3.length; ++i) {
                if (s2.equals(array3[i])) {
                    b = true;
                    break;
                }
            }
            if (b) {
                final String[] array4 = (String[])new ListServersCommand().listServers(s);
                if (array4 == null) {
                    return;
                }
                for (int n2 = 0; n2 < array4.length; ++n2) {
                    if (new ListSystemContainersCommand().isSystemOnServer(s, array4[n2], s3)) {
                        this.start(s, array4[n2], s3);
                    }
                }
            }
            else {
                this.start(s, s2, s3);
            }
        }
        
        /**
         * Addresses the system container by domain, server and name exactly as restart does, but
         * invokes start.
         */
        protected void start(final String s, final String s2, final String s3) throws Exception {
            this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=J2EESystemContainer,J2EEServer=").append(s2).append(",name=").append(s3).toString()), "start", new Object[0], new String[0]);
        }
        
        public String getUsage() {
            return "--system <systemname> | -s <systemname>";
        }
    }
    
    /**
     * Creates a system container by invoking createSystemContainer on the server's J2EEServer
     * MBean with the system name.
     */
    public static class CreateSystemContainerCommand extends AbstractCommand
    {
        /**
         * A null system name is logged as an error and the call returns normally; a null domain or
         * server is passed on and ends up as "null" text in the ObjectName.
         */
        public void createSystemContainer(final String s, final String s2, final String s3) throws Exception {
            if (s3 != null) {
                this.execute(new StringBuffer("--domain ").append(s).append(" --server ").append(s2).append(" --system ").append(s3).toString());
            }
            else {
                this.log.error((Object)"Error while creating the system container: No system-name was specified. Please specify a system-name and try again.");
            }
        }
        
        public void execute(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 68), new m("server", 1, null, 83), new m("system", 1, null, 115) };
            final OptionParser l = new OptionParser("CreateSystemContainer", array, "", array2);
            String s = null;
            String s2 = null;
            String s3 = null;
			int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 68: {
                        s = l.getOptarg();
                        continue;
                    }
                    case 83: {
                        s2 = l.getOptarg();
                        continue;
                    }
                    case 115: {
                        s3 = l.getOptarg();
                        continue;
                    }
                }
            }
            // Unlike the start, stop and restart commands, there is no cluster fan-out here, so a
            // cluster name is used as a plain server name.
            this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=J2EEServer,name=").append(s2).toString()), "createSystemContainer", new Object[] { s3 }, new String[] { "java.lang.String" });
        }
        
        public String getUsage() {
            return "--system <systemname> | -s <systemname>";
        }
    }
    
    /**
     * Shuts down the MBean "EAS:name=webDispatcher"; the option array is ignored entirely.
     */
    public static class StopWebDispatcherCommand extends AbstractCommand
    {
        public void stopWebDispatcher() throws Exception {
            this.execute(new String[0]);
        }
        
        public void execute(final String[] array) throws Exception {
            this.jmxInvoke("webDispatcher", "shutdown", new Object[0], new String[0]);
        }
        
        public String getUsage() {
            return null;
        }
    }
    
    /**
     * Checks whether a server responds by invoking ping on its J2EEServer MBean and returning the
     * boolean answer.
     */
    public static class PingServerCommand extends AbstractCommand
    {
        public boolean pingServer(final String s, final String s2) throws Exception {
            return this.ping(new String[] { "--domain", s, "--server", s2 });
        }
        
        public void execute(final String[] array) throws Exception {
        }
        
        /**
         * false is returned unless the invocation yields a Boolean true; a failed call also yields
         * false, because jmxInvoke returns null.
         */
        public boolean ping(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 68), new m("server", 1, null, 83) };
            final OptionParser l = new OptionParser("PingServer", array, "", array2);
            String s = null;
            String s2 = null;
            boolean b = false;
            int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 68: {
                        s = l.getOptarg();
                        continue;
                    }
                    case 83: {
                        s2 = l.getOptarg();
                        continue;
                    }
                }
            }
            try {
                final Object jmxInvoke;
                // The cast to boolean unboxes a Boolean; any other result type throws
                // ClassCastException, which the catch below prints before returning false.
                if ((jmxInvoke = this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=J2EEServer,name=").append(s2).toString()), "ping", new Object[0], new String[0])) != null) {
                    b = (boolean)jmxInvoke;
                }
                else {
                    System.out.println("return value was null");
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return b;
        }
        
        public String getUsage() {
            return "";
        }
    }
    
    /**
     * Fetches a system dump string from the kernel MBean, optionally limited to one system.
     */
    public static class ExtractCommand extends AbstractCommand
    {
        /**
         * With a null name execute0 gets no options, so s stays null and the dump call receives
         * null.
         */
        public String extract(final String s) throws Exception {
            if (s != null) {
                return this.execute0(new String[] { "-system", s });
            }
            return this.execute0(new String[0]);
        }
        
        /**
         * The String[] entry point is refused; callers go through extract and execute0, which
         * return the dump instead of discarding it.
         */
        public void execute(final String[] array) throws Exception {
            throw new UnsupportedOperationException();
        }
        
        public String execute0(final String[] array) throws Exception {
            final m[] array2 = { new m("system", 1, null, 115) };
            final OptionParser l = new OptionParser("Extract", array, "", array2);
            String s = null;
			int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 115: {
                        s = l.getOptarg();
                        continue;
                    }
                }
            }
            // The dump comes back as one String; a failed call returns null through jmxInvoke.
            return (String)this.jmxInvoke("kernel", "getSystemDump", new Object[] { s }, new String[] { "java.lang.String" });
        }
        
        public String getUsage() {
            return "--system <systemname>";
        }
    }
    
    /**
     * Stops a system container with the same cluster fan-out as the start and restart commands.
     */
    public static class StopSystemContainerCommand extends AbstractCommand
    {
        public void stopSystemContainer(final String s, final String s2, final String s3) throws Exception {
            this.execute(new StringBuffer("--domain ").append(s).append(" --server ").append(s2).append(" --system ").append(s3).toString());
        }
        
        public void execute(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 68), new m("server", 1, null, 83), new m("system", 1, null, 115) };
            // The third argument is "s:" here where most commands pass ""; the long options and
            // case labels work the same way.
            final OptionParser l = new OptionParser("StopSystemContainer", array, "s:", array2);
            String s = null;
            String s2 = null;
            String s3 = null;
			int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 68: {
                        s = l.getOptarg();
                        continue;
                    }
                    case 83: {
                        s2 = l.getOptarg();
                        continue;
                    }
                    case 115: {
                        s3 = l.getOptarg();
                        continue;
                    }
                }
            }
            boolean b = false;
            // If the domain lookup fails, the list is empty, so the name is treated as a single
            // server and stop is invoked on it directly.
            final String[] array3 = (String[])new ListClustersCommand().listClusters(s);
            for (int i = 0; i < array3.length; ++i) {
                if (s2.equals(array3[i])) {
                    b = true;
                    break;
                }
            }
            if (b) {
                final String[] array4 = (String[])new ListServersCommand().listServers(s);
                if (array4 == null) {
                    return;
                }
                for (int n2 = 0; n2 < array4.length; ++n2) {
                    if (new ListSystemContainersCommand().isSystemOnServer(s, array4[n2], s3)) {
                        this.stop(s, array4[n2], s3);
                    }
                }
            }
            else {
                this.stop(s, s2, s3);
            }
        }
        
        /**
         * Invokes stop on "d1:j2eeType=J2EESystemContainer,J2EEServer=s1,name=sysA" for domain
         * "d1", server "s1" and system "sysA".
         */
        protected void stop(final String s, final String s2, final String s3) throws Exception {
            this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=J2EESystemContainer,J2EEServer=").append(s2).append(",name=").append(s3).toString()), "stop", new Object[0], new String[0]);
        }
        
        public String getUsage() {
            return "--system <systemname> | -s <systemname>";
        }
    }
    
    /**
     * Removes a system container by invoking removeSystemContainer on the J2EEServer MBean,
     * without any cluster fan-out.
     */
    public static class RemoveSystemContainerCommand extends AbstractCommand
    {
        public void removeSystemContainer(final String s, final String s2, final String s3) throws Exception {
            this.execute(new StringBuffer("--domain ").append(s).append(" --server ").append(s2).append(" --system ").append(s3).toString());
        }
        
        public void execute(final String[] array) throws Exception {
            final m[] array2 = { new m("domain", 1, null, 68), new m("server", 1, null, 83), new m("system", 1, null, 115) };
            final OptionParser l = new OptionParser("RemoveSystemContainer", array, "", array2);
            String s = null;
            String s2 = null;
            String optarg = null;
			int n;
            while ((n = l.getopt()) != -1) {
                switch (n) {
                    case 68: {
                        s = l.getOptarg();
                        continue;
                    }
                    case 83: {
                        s2 = l.getOptarg();
                        continue;
                    }
                    case 115: {
                        optarg = l.getOptarg();
                        continue;
                    }
                }
            }
            // The system name is the single String argument; if --system is absent, null is sent.
            this.jmxInvoke(new ObjectName(new StringBuffer(String.valueOf(s)).append(":j2eeType=J2EEServer,name=").append(s2).toString()), "removeSystemContainer", new Object[] { optarg }, new String[] { "java.lang.String" });
        }
        
        public String getUsage() {
            return "--system <systemname> | -s <systemname>";
        }
    }
    
    /**
     * Base of all commands; it supplies per-class logging, JSR-77 name decoding, the lookup of the
     * management EJB and the two jmxInvoke variants that every command calls.
     */
    public abstract static class AbstractCommand extends o
    {
        /**
         * Filled once by initOrb; a non-null value also marks initialization as done, which makes
         * later calls return at once.
         */
        static Properties jndiProps;
        /**
         * These three fields cache Class objects used by createManagementEJB and by the exception
         * checks in jmxInvoke.
         */
        static Class managementHomeClass;
        static Class exceptionClass;
        static Class illegalArgumentExceptionClass;
        
        /**
         * The log category is named after the concrete subclass, e.g.
         * "com.obnefen.eas.d.a$DeployCommand", so each command's messages can be filtered on their
         * own.
         */
        public AbstractCommand() {
            this.log = Category.getInstance(this.getClass().getName());
        }
        
        public String getDescription() {
            return null;
        }
        
        public String getSynopsis() {
            return null;
        }
        
        /**
         * Takes the last comma-separated segment starting with "name=" and returns the text after
         * its first '='. "d1:j2eeType=J2EEServer,name=s1" gives "s1", and a string with no such
         * segment gives null. Because the domain prefix is glued to the first key, "d1:name=x" is
         * not matched.
         */
        protected String decodeJSR77Name(final String s) {
            final String[] split = s.split(",");
            String s2 = null;
            for (int i = 0; i < split.length; ++i) {
                if (split[i].startsWith("name=")) {
                    s2 = split[i];
                }
            }
            if (s2 != null) {
                return s2.split("=")[1];
            }
            return null;
        }
        
        /**
         * Synchronized and static, so concurrent first calls build the ORB and properties only
         * once.
         */
        protected static synchronized void initOrb() throws Exception {
            if (AbstractCommand.jndiProps != null) {
                return;
            }
            ORB defaultOrb;
            // An ORB already held by StateContext is reused; otherwise a new one is created from
            // the system properties and stored back for later callers.
            if ((defaultOrb = StateContext.getDefaultOrb()) == null) {
                defaultOrb = ORB.init(new String[0], System.getProperties());
                // A newly created root POA manager starts in the holding state; activating it lets
                // objects on the root POA receive requests.
                POAHelper.narrow(defaultOrb.resolve_initial_references("RootPOA")).the_POAManager().activate();
                StateContext.setDefaultOrb(defaultOrb);
            }
            StateContext.getState();
            // The ORB is published both as a system property and in jndiProps under
            // "java.naming.corba.orb", together with the naming factory and provider URL.
            System.getProperties().put("java.naming.corba.orb", defaultOrb);
            (AbstractCommand.jndiProps = new Properties()).put("java.naming.factory.initial", "com.obnefen.eas.naming.DefaultInitialContextFactory");
            AbstractCommand.jndiProps.put("java.naming.corba.orb", defaultOrb);
            AbstractCommand.jndiProps.put("java.naming.provider.url", Util.getNamingServiceProviderURL());
        }
        
        /**
         * Returns a fresh Management session on each call; jmxInvoke removes it after a successful
         * invocation.
         */
        public Management createManagementEJB() throws Exception {
            InitialContext initialContext = a.defaultInitialContext;
            if (initialContext == null) {
                initialContext = new InitialContext();
            }
            // The JNDI name can be overridden with the obnefen.mejb system property. The default
            // is "ejb/mgmt/MEJB".
            final Object lookup = initialContext.lookup(System.getProperty("obnefen.mejb", "ejb/mgmt/MEJB"));
            Class managementHomeClass2 = AbstractCommand.managementHomeClass;
            if (managementHomeClass2 == null) {
                try {
                    managementHomeClass2 = Class.forName("javax.management.j2ee.ManagementHome");
                }
                catch (ClassNotFoundException ex) {
                    throw new NoClassDefFoundError(ex.getMessage());
                }
                AbstractCommand.managementHomeClass = managementHomeClass2;
            }
            // narrow is needed because a lookup over RMI-IIOP returns a stub that a plain cast may
            // not convert to ManagementHome.
            return ((ManagementHome)PortableRemoteObject.narrow(lookup, managementHomeClass2)).create();
        }
        
        /**
         * The name is a short MBean key such as "kernel"; any Throwable raised while looking up or
         * invoking is logged and turned into a null result, so callers cannot tell a failure from
         * a genuine null.
         */
        protected Object jmxInvoke(final String s, final String s2, final Object[] array, final String[] array2) throws Exception {
            try {
                Management management = null;
                Object result;
                try {
                    management = this.createManagementEJB();
                    // "kernel" becomes the ObjectName "EAS:name=kernel".
                    result = management.invoke(new ObjectName(new StringBuffer("EAS:name=").append(s).toString()), s2, array, array2);
                }
                catch (RuntimeMBeanException ex) {
                    // The MBean wrappers are unwrapped so that the logged exception is the one the
                    // MBean operation itself threw.
                    throw ex.getTargetException();
                }
                catch (MBeanException ex2) {
                    throw ex2.getTargetException();
                }
                // The session is removed only after a successful invocation; an error during
                // removal is ignored and the result is still returned.
                try {
                    if (management != null) {
                        management.remove();
                    }
                }
                catch (Exception ex3) {}
                return result;
            }
            catch (UndeclaredThrowableException ex5) {
                // A proxy wraps checked exceptions it was not allowed to throw; the wrapped cause
                // is logged at debug with its trace and at error level, and the method then falls
                // through to return null.
                final Throwable undeclaredThrowable = ex5.getUndeclaredThrowable();
                this.log.debug((Object)"jmxInvoke", undeclaredThrowable);
                this.log.error((Object)undeclaredThrowable);
            }
            catch (Throwable t) {
                // Every other failure is first logged at debug level with its full trace before
                // the error-level message.
                this.log.debug((Object)"jmxInvoke", t);
                // plain Exception and IllegalArgumentException are logged by message only
                Class exceptionClass2 = t.getClass();
                Class exceptionClass3 = AbstractCommand.exceptionClass;
                if (exceptionClass3 == null) {
                    try {
                        exceptionClass3 = Class.forName("java.lang.Exception");
                    }
                    catch (ClassNotFoundException ex6) {
                        throw new NoClassDefFoundError(ex6.getMessage());
                    }
                    AbstractCommand.exceptionClass = exceptionClass3;
                }
                // The comparison is by exact class identity, so subclasses such as
                // NumberFormatException take the other path and are logged as the whole exception.
                if (exceptionClass2 != exceptionClass3) {
                    Class illegalArgumentExceptionClass2 = t.getClass();
                    Class illegalArgumentExceptionClass3 = AbstractCommand.illegalArgumentExceptionClass;
                    if (illegalArgumentExceptionClass3 == null) {
                        try {
                            illegalArgumentExceptionClass3 = Class.forName("java.lang.IllegalArgumentException");
                        }
                        catch (ClassNotFoundException ex7) {
                            throw new NoClassDefFoundError(ex7.getMessage());
                        }
                        AbstractCommand.illegalArgumentExceptionClass = illegalArgumentExceptionClass3;
                    }
                    if (illegalArgumentExceptionClass2 != illegalArgumentExceptionClass3) {
                        this.log.error((Object)t);
                        return null;
                    }
                }
                this.log.error((Object)t.getMessage());
                return null;
            }
            return null;
        }
        
        /**
         * Same flow as the String overload, with a caller-built ObjectName instead of an
         * "EAS:name=" one.
         */
        protected Object jmxInvoke(final ObjectName objectName, final String s, final Object[] array, final String[] array2) throws Exception {
            try {
                Management management = null;
                Object result;
                try {
                    management = this.createManagementEJB();
                    // Every invocation opens its own Management session, so a command making
                    // several calls creates a session for each.
                    result = management.invoke(objectName, s, array, array2);
                }
                catch (RuntimeMBeanException ex) {
                    throw ex.getTargetException();
                }
                catch (MBeanException ex2) {
                    throw ex2.getTargetException();
                }
                try {
                    if (management != null) {
                        management.remove();
                    }
                }
                catch (Exception ex3) {}
                return result;
            }
            catch (UndeclaredThrowableException ex5) {
                final Throwable undeclaredThrowable = ex5.getUndeclaredThrowable();
                this.log.debug((Object)"jmxInvoke", undeclaredThrowable);
                this.log.error((Object)undeclaredThrowable);
            }
            catch (Throwable t) {
                this.log.debug((Object)"jmxInvoke", t);
                // plain Exception and IllegalArgumentException are logged by message only
                Class exceptionClass2 = t.getClass();
                Class exceptionClass3 = AbstractCommand.exceptionClass;
                if (exceptionClass3 == null) {
                    try {
                        exceptionClass3 = Class.forName("java.lang.Exception");
                    }
                    catch (ClassNotFoundException ex6) {
                        throw new NoClassDefFoundError(ex6.getMessage());
                    }
                    AbstractCommand.exceptionClass = exceptionClass3;
                }
                if (exceptionClass2 != exceptionClass3) {
                    Class illegalArgumentExceptionClass2 = t.getClass();
                    Class illegalArgumentExceptionClass3 = AbstractCommand.illegalArgumentExceptionClass;
                    if (illegalArgumentExceptionClass3 == null) {
                        try {
                            illegalArgumentExceptionClass3 = Class.forName("java.lang.IllegalArgumentException");
                        }
                        catch (ClassNotFoundException ex7) {
                            throw new NoClassDefFoundError(ex7.getMessage());
                        }
                        AbstractCommand.illegalArgumentExceptionClass = illegalArgumentExceptionClass3;
                    }
                    if (illegalArgumentExceptionClass2 != illegalArgumentExceptionClass3) {
                        this.log.error((Object)t);
                        return null;
                    }
                }
                this.log.error((Object)t.getMessage());
                return null;
            }
            return null;
        }
    }
    
    // Invokes the static method named by the first argument with the remaining arguments.
    public static void main(final String[] array) {
        // These properties select the JNDI factory, the ORB implementation and its agent settings.
        // They must be in place before any InitialContext or ORB is created, because both read
        // their configuration from system properties at creation.
        System.setProperty("SVCnameroot", System.getProperty("user.name"));
        System.setProperty("java.naming.factory.initial", "com.sun.jndi.cosnaming.CNCtxFactory");
        System.setProperty("org.omg.CORBA.ORBClass", "com.inprise.vbroker.orb.ORB");
        System.setProperty("org.omg.CORBA.ORBSingletonClass", "com.inprise.vbroker.orb.ORBSingleton");
        System.setProperty("javax.rmi.CORBA.UtilClass", "com.inprise.vbroker.rmi.CORBA.UtilImpl");
        System.setProperty("vbroker.agent.port", "14000");
        System.setProperty("vbroker.agent.addr", "localhost");
        try {
            Class thisClass2 = a.thisClass;
            if (thisClass2 == null) {
                try {
                    thisClass2 = Class.forName("com.obnefen.eas.d.a");
                }
                catch (ClassNotFoundException ex) {
                    throw new NoClassDefFoundError(ex.getMessage());
                }
                a.thisClass = thisClass2;
            }
            // The first argument names the facade method; an empty argument array throws
            // ArrayIndexOutOfBoundsException here, which the catch below prints.
            final String s = array[0];
            final Class[] array2 = new Class[1];
            Class stringArrayClass2 = a.stringArrayClass;
            if (stringArrayClass2 == null) {
                try {
                    stringArrayClass2 = Class.forName("[Ljava.lang.String;");
                }
                catch (ClassNotFoundException ex) {
                    throw new NoClassDefFoundError(ex.getMessage());
                }
                a.stringArrayClass = stringArrayClass2;
            }
            array2[0] = stringArrayClass2;
            // Only public methods whose sole parameter is String[] are found. "listServers
            // --domain d1" reaches listServers(String[]) with ["--domain", "d1"], while the
            // listServers(String) overload is not reachable from here.
            final Method method = thisClass2.getMethod(s, array2);
            final String[] array3 = new String[array.length - 1];
            System.arraycopy(array, 1, array3, 0, array3.length);
            // null is passed as the target because the method is static, and any return value,
            // such as a list of names, is discarded.
            method.invoke(null, new Object[] { array3 });
        }
        catch (Exception ex) {
            // Failures, including an InvocationTargetException that wraps an exception from the
            // invoked command, are printed rather than rethrown, so main returns normally either
            // way.
            ex.printStackTrace();
        }
    }
}
