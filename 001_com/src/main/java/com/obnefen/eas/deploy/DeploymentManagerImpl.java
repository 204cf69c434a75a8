/*
 * Implements the JSR-88 DeploymentManager for a single target parsed from the connection URI,
 * turning each deployment call into a ProgressObjectImpl that holds a Runnable with the real work.
 * Distribution bundles the module archive and optional plan into a temporary archive, deploys it
 * to each target and records one top-level TargetModuleID plus one child per nested module; start,
 * stop and undeploy act only on top-level IDs. Every deploy, restart, stop and undeploy command
 * receives the same lazily created management object built from the stored credentials. Calling
 * release marks the manager disconnected, after which the guarded operations throw
 * IllegalStateException.
 */
package com.obnefen.eas.deploy;

import com.obnefen.eas.api.l.Fb;
import com.obnefen.eas.api.l.Ib;
import com.obnefen.eas.api.l.bb;
import com.obnefen.eas.api.l.h;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.management.ejb.b;
import com.obnefen.eas.toolcommands.archive.ArchiveBundleCommandImpl;
import com.obnefen.eas.toolcommands.archive.ArchiveDeployCommandImpl;
import com.obnefen.eas.toolcommands.archive.ArchiveUndeployCommandImpl;
import com.obnefen.eas.toolcommands.system.SystemRestartCommandImpl;
import com.obnefen.eas.toolcommands.system.SystemStopCommandImpl;
import com.obnefen.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import javax.enterprise.deploy.model.DeployableObject;
import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.DConfigBeanVersionType;
import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.DeploymentConfiguration;
import javax.enterprise.deploy.spi.DeploymentManager;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.exceptions.DConfigBeanVersionUnsupportedException;
import javax.enterprise.deploy.spi.exceptions.DeploymentManagerCreationException;
import javax.enterprise.deploy.spi.exceptions.InvalidModuleException;
import javax.enterprise.deploy.spi.exceptions.TargetException;
import javax.enterprise.deploy.spi.status.ProgressObject;
import javax.management.j2ee.Management;

import org.apache.log4j.Category;

/**
 * One instance serves one URI, and getTargets exposes only the TargetImpl parsed in the
 * constructor; every Target or TargetModuleID target handed back to this class is cast to
 * TargetImpl, so other implementations end in a ClassCastException.
 */
public class DeploymentManagerImpl implements DeploymentManager {
    /**
     * Shared by the instance methods and by CommandLog, which forwards every call to this logger.
     */
    private final static Category log = Category.getInstance(DeploymentManagerImpl.class);

    protected String uri;
    protected String username;
    protected String password;

    /**
     * Filled on the first call to getMEjb and reused afterwards; nothing in this class clears it.
     */
    protected Management mEjb;

    protected TargetImpl target;

    /**
     * Set from the constructor argument and by release; no method here sets it back to false, so a
     * released manager stays unusable for the guarded operations.
     */
    protected boolean disconnected;

    /**
     * Package-private, so instances are created by code in this package; URI parsing is delegated
     * to TargetImpl, and any exception it throws becomes a DeploymentManagerCreationException.
     */
    DeploymentManagerImpl(String uri,
                          String username,
                          String password,
                          boolean disconnected) throws DeploymentManagerCreationException {
        this.uri = uri;
        this.username = username;
        this.password = password;
        this.disconnected = disconnected;

        try {
            target = new TargetImpl(uri);
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("Could not parse uri \"" + uri + "\": " + e.getMessage());
            }
            // Only the message text of the parse error is kept; the original exception is not
            // attached as a cause.
            throw new DeploymentManagerCreationException("Could not parse uri \"" + uri + "\": " + e.getMessage());
        }
    }

    @Override
    public Target[] getTargets() throws IllegalStateException {
        if (disconnected) {
            throw new IllegalStateException("getTargets not allowed on a disconnected Deployment Manager");
        }

        // A fresh array is built on each call, holding the same shared TargetImpl.
        return new Target[]{target};
    }

    @Override
    public TargetModuleID[] getRunningModules(ModuleType moduleType, Target[] targetList) throws TargetException, IllegalStateException {
        if (disconnected) {
            throw new IllegalStateException("getRunningModules not allowed on a disconnected Deployment Manager");
        }

        return null;
    }

    @Override
    public TargetModuleID[] getNonRunningModules(ModuleType moduleType, Target[] targetList) throws TargetException, IllegalStateException {
        if (disconnected) {
            throw new IllegalStateException("getNonRunningModules not allowed on a disconnected Deployment Manager");
        }

        return null;
    }

    @Override
    public TargetModuleID[] getAvailableModules(ModuleType moduleType, Target[] targetList) throws TargetException, IllegalStateException {
        if (disconnected) {
            throw new IllegalStateException("getAvailableModules not allowed on a disconnected Deployment Manager");
        }

        return null;
    }

    @Override
    public DeploymentConfiguration createConfiguration(DeployableObject deployableObject) throws InvalidModuleException {
        // Not checked against disconnected, so it still works after release.
        return new DeploymentConfigurationImpl(deployableObject);
    }

    @Override
    public ProgressObject distribute(final Target[] targetList, final File moduleArchive, final File deploymentPlan) throws IllegalStateException {
        if (disconnected) {
            throw new IllegalStateException("distribute not allowed on a disconnected Deployment Manager");
        }

        // No module IDs exist yet; the task adds them through setTargetModuleIDs once the archive
        // has been bundled.
        final ProgressObjectImpl result = new ProgressObjectImpl(CommandType.DISTRIBUTE, null);

        // Only builds the task; no file is read before the progress object runs it, and delete is
        // false so the caller's files are kept.
        result.setTask(new Runnable() {
            @Override
            public void run() {
                distribute(targetList, moduleArchive, deploymentPlan, result, false);
            }
        });

        return result;
    }

    @Override
    public ProgressObject distribute(final Target[] targetList, InputStream archiveStream, InputStream planStream) throws IllegalStateException {
        if (disconnected) {
            throw new IllegalStateException("distribute not allowed on a disconnected Deployment Manager");
        }

        // The streams are copied to temporary files, which are deleted again after distribution.

        System.out.println("DeploymentManagerImpl.distribute(InputStream, InputStream)");

        final File moduleArchiveFile;
        final File deploymentPlanFile;
        try {
            // Both temp files are created before either stream is read, so an IOException here
            // leaves the input streams unread and open.
            moduleArchiveFile = File.createTempFile("mArch", "_ear");
            deploymentPlanFile = File.createTempFile("dPlan", ".xml");

            OutputStream moduleOut = new FileOutputStream(moduleArchiveFile);
            OutputStream planOut = new FileOutputStream(deploymentPlanFile);

            StreamUtil.copyStream(archiveStream, moduleOut);
            StreamUtil.copyStream(planStream, planOut);

            // The output files are closed before the task can read them so their contents are
            // complete; an IOException at any step skips the remaining closes and reaches the
            // caller as an unchecked RuntimeException rather than through the progress object.
            moduleOut.close();
            planOut.close();

            archiveStream.close();
            planStream.close();

        } catch (IOException e) {
            throw new RuntimeException("Error converting archive streams to files", e);
        }

        final ProgressObjectImpl result = new ProgressObjectImpl(CommandType.DISTRIBUTE, null);

        result.setTask(new Runnable() {
            @Override
            public void run() {
                // delete is true so the task removes these temporary copies in its finally block.
                distribute(targetList, moduleArchiveFile, deploymentPlanFile, result, true);
            }
        });

        return result;

    }

    /**
     * Bundles the archive once, then deploys the same bundled file to each target in turn while
     * building the TargetModuleID array; delete says whether the input archive and plan are
     * temporary copies to remove afterwards.
     */
    protected void distribute(Target[] targetList, File moduleArchive, File deploymentPlan, ProgressObjectImpl progress, boolean delete) throws IllegalStateException {

        CommandLog log = new CommandLog();
        File archiveFile = null;

        try {
            // The bundled output goes to its own temp file, which the finally block removes
            // whatever the outcome.
            archiveFile = File.createTempFile("dist", ".tda");

            String testHome = System.getProperty("obnefen.install.dir");
            // java.ext.dirs is a process-wide system property, so setting it here affects the
            // whole JVM. If obnefen.install.dir is unset, the concatenation yields a path
            // beginning with "null".
            System.setProperty("java.ext.dirs", testHome + File.separator + "lib" + File.separator + "ext");

            ArchiveBundleCommandImpl bundle = new ArchiveBundleCommandImpl();
            bundle.setManagementCommandLog(log);
            bundle.setInputFile(moduleArchive);
            bundle.setOutputFile(archiveFile);
            // A missing plan is passed on as a null descriptor path, so bundling runs without one.
            if (deploymentPlan == null) {
                bundle.setDescriptorFile(null);
            } else {
                bundle.setDescriptorFile(deploymentPlan.getPath());
            }

            // Bundling reports through the CommandLog; the isFailed checks after it decide whether
            // to go on.
            bundle.execute();

            // The top node is only read when the progress object is not yet failed, so a failed
            // bundle deploys nothing and sets no IDs.
            if (!progress.isFailed()) {
                J2EEModule module = (J2EEModule) bundle.getTopNode();

                String appName = module.getDeployedAppName();
                Class<?> clazz = J2EEModule.class;

                // Collects the nested elements of J2EEModule type; their count fixes the size of
                // each target's block of IDs.
                ModelElement[] subModules = module.selectModelElements(new TypePredicate(clazz));

                // Each target gets a block of subModules.length + 1 slots; for example 2 targets
                // and 3 nested modules give 8 slots, with target 1's top ID at index 4 and its
                // children at 5, 6 and 7.
                TargetModuleID[] tmIDs = new TargetModuleID[targetList.length * (subModules.length + 1)];
                TargetModuleID[] childIDs = new TargetModuleID[subModules.length];

                String contextRoot = null;
                // Only a web application top module carries a context root; for other module types
                // it stays null.
                if (module instanceof WebApplication) {
                    contextRoot = ((WebApplication) module).getContextRoot();
                }

                for (int i = 0; i < targetList.length; i++) {
                    TargetImpl target = (TargetImpl) targetList[i];

                    // The top-level ID has no parent, which is how doStart, doStop and doUndeploy
                    // later pick it out.
                    TargetModuleIDImpl topModuleID = new TargetModuleIDImpl(appName,
                            null,
                            null,
                            target,
                            contextRoot);

                    // Each target gets its top module followed by its sub modules
                    int offset = (subModules.length + 1) * i;

                    for (int j = 0; j < subModules.length; j++) {
                        String moduleName = subModules[j].getQualifiedName();
                        String subContextRoot = null;
                        if (subModules[j] instanceof WebApplication) {
                            subContextRoot = ((WebApplication) subModules[j]).getContextRoot();
                        }
                        // Each child names the top-level ID as its parent, so the start, stop and
                        // undeploy loops skip it; childIDs is overwritten per target but tmIDs
                        // keeps the references already stored.
                        childIDs[j] = new TargetModuleIDImpl(moduleName, null, topModuleID, target, subContextRoot);
                        tmIDs[offset + j + 1] = childIDs[j];
                    }
                    tmIDs[offset] = topModuleID;

                    // Deploy after bundling
                    ArchiveDeployCommandImpl deploy = new ArchiveDeployCommandImpl();
                    deploy.setInputArchive(archiveFile);

                    // The deployed application is activated, and restart is set to false.
                    deploy.setActivation(true);
                    deploy.setServerHost(target.getHost());
                    deploy.setManagementCommandLog(log);
                    deploy.setManagementEJB(getMEjb());
                    deploy.setRestart(false);

                    deploy.setDomainName(target.getDomain());
                    deploy.setServerName(target.getServer());
                    deploy.setSystemName(target.getSystem());

                    deploy.setAppName(appName);

                    // Checked again per target, so after a failure the remaining targets are not
                    // deployed though their IDs are still filled in.
                    if (!progress.isFailed()) {
                        deploy.execute();
                    }

                    // Called once per target with the same array, so after target i the slots of
                    // later targets are still null.
                    progress.setTargetModuleIDs(tmIDs);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (archiveFile != null) {
                archiveFile.delete();
            }

            if (delete) {
                moduleArchive.delete();
                deploymentPlan.delete();
            }
        }
    }

    @Override
    public ProgressObject start(final TargetModuleID[] targetModuleIDs) throws IllegalStateException {
        if (disconnected) {
            throw new IllegalStateException("start not allowed on a disconnected Deployment Manager");
        }

        // Unlike distribute, the progress object is given the caller's IDs up front.
        final ProgressObjectImpl result = new ProgressObjectImpl(CommandType.START, targetModuleIDs);

        result.setTask(new Runnable() {
            @Override
            public void run() {
                doStart(targetModuleIDs, result);
            }
        });

        return result;
    }

    /**
     * Only entries without a parent cause work: for each one a SystemRestartCommandImpl is
     * addressed to that entry's domain, server and system; the progress argument is not consulted.
     */
    protected void doStart(TargetModuleID[] targetModuleIDs, ProgressObjectImpl progress) throws IllegalStateException {

        for (int i = 0; i < targetModuleIDs.length; i++) {
            if (targetModuleIDs[i].getParentTargetModuleID() == null) {
                Fb restart = new SystemRestartCommandImpl();
                TargetImpl target = (TargetImpl) targetModuleIDs[i].getTarget();
                restart.setDomainName(target.getDomain());
                restart.setServerName(target.getServer());
                restart.setSystemName(target.getSystem());
                restart.setManagementEJB(getMEjb());

                // A failure on one entry is printed and the loop carries on with the next entry.
                try {
                    restart.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public ProgressObject stop(final TargetModuleID[] targetModuleIDs) throws IllegalStateException {
        if (disconnected) {
            throw new IllegalStateException("stop not allowed on a disconnected Deployment Manager");
        }

        final ProgressObjectImpl result = new ProgressObjectImpl(CommandType.STOP, targetModuleIDs);

        result.setTask(new Runnable() {
            @Override
            public void run() {
                doStop(targetModuleIDs, result);
            }
        });

        return result;

    }

    /**
     * Same filtering as doStart, but runs a SystemStopCommandImpl per top-level entry and logs
     * failures through the class logger instead of printing them.
     */
    protected void doStop(TargetModuleID[] targetModuleIDs, ProgressObjectImpl progress) throws IllegalStateException {

        for (int i = 0; i < targetModuleIDs.length; i++) {
            if (targetModuleIDs[i].getParentTargetModuleID() == null) {
                Ib stop = new SystemStopCommandImpl();
                TargetImpl target = (TargetImpl) targetModuleIDs[i].getTarget();
                stop.setDomainName(target.getDomain());
                stop.setServerName(target.getServer());
                stop.setSystemName(target.getSystem());
                stop.setManagementEJB(getMEjb());
                try {
                    stop.execute();
                } catch (Exception e) {
                    log.error("Exception executing stop", e);
                }
            }
        }
    }

    @Override
    public ProgressObject undeploy(final TargetModuleID[] targetModuleIDs) throws IllegalStateException {
        if (disconnected) {
            throw new IllegalStateException("undeploy not allowed on a disconnected Deployment Manager");
        }

        final ProgressObjectImpl result = new ProgressObjectImpl(CommandType.UNDEPLOY, targetModuleIDs);

        result.setTask(new Runnable() {
            @Override
            public void run() {
                doUndeploy(targetModuleIDs, result);
            }
        });
        return result;
    }

    /**
     * For each top-level entry, an undeploy command is addressed to its target and given the
     * entry's module ID as the application name; child entries are skipped and one failure does
     * not stop the loop.
     */
    protected void doUndeploy(TargetModuleID[] targetModuleIDs, ProgressObjectImpl progress) throws IllegalStateException {

        for (int i = 0; i < targetModuleIDs.length; i++) {
            if (targetModuleIDs[i].getParentTargetModuleID() == null) {
                h undeploy = new ArchiveUndeployCommandImpl();
                TargetImpl target = (TargetImpl) targetModuleIDs[i].getTarget();
                undeploy.setDomainName(target.getDomain());
                undeploy.setServerName(target.getServer());
                undeploy.setSystemName(target.getSystem());
                undeploy.setManagementEJB(getMEjb());
                System.out.println("AppName: " + targetModuleIDs[i].getModuleID());
                undeploy.setAppName(targetModuleIDs[i].getModuleID());
                try {
                    undeploy.execute();
                } catch (Exception e) {
                    log.error("Exception during undeploy", e);
                }
            }
        }
    }

    @Override
    public boolean isRedeploySupported() {
        // Reports no redeploy support, matching doRedeploy below, which throws when the file-based
        // redeploy task runs.
        return false;
    }

    @Override
    public ProgressObject redeploy(final TargetModuleID[] targetModuleIDArray, final File moduleArchive, final File deploymentPlan) throws IllegalStateException {
        if (disconnected) {
            throw new IllegalStateException("redeploy not allowed on a disconnected Deployment Manager");
        }

        final ProgressObjectImpl result = new ProgressObjectImpl(CommandType.REDEPLOY, targetModuleIDArray);

        result.setTask(new Runnable() {
            @Override
            public void run() {
                doRedeploy(targetModuleIDArray, moduleArchive, deploymentPlan, result);
            }
        });

        return result;
    }

    /**
     * Always throws, so the file-based redeploy returns a progress object whose task fails when it
     * runs.
     */
    public void doRedeploy(TargetModuleID[] targetModuleIDArray, File moduleArchive, File deploymentPlan, ProgressObjectImpl progress) throws UnsupportedOperationException, IllegalStateException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public ProgressObject redeploy(TargetModuleID[] targetModuleIDArray, InputStream moduleArchive, InputStream deploymentPlan) throws UnsupportedOperationException, IllegalStateException {
        if (disconnected) {
            throw new IllegalStateException("redeploy not allowed on a disconnected Deployment Manager");
        }

        // The array has one slot per given ID, but only top-level IDs fill theirs; slots for child
        // IDs stay null.
        Target[] targets = new Target[targetModuleIDArray.length];
        for (int i = 0; i < targets.length; i++) {
            if (targetModuleIDArray[i].getParentTargetModuleID() == null) {
                targets[i] = targetModuleIDArray[i].getTarget();
            }
        }
        // Redeploy by stream is a fresh distribute of the new archive and plan to the collected
        // targets.
        return distribute(targets, moduleArchive, deploymentPlan);
    }

    @Override
    public void release() {
        // Only sets the flag; the cached management object and target are kept.
        disconnected = true;
    }

    @Override
    public Locale getDefaultLocale() {
        return Locale.ENGLISH;
    }

    @Override
    public Locale getCurrentLocale() {
        return Locale.ENGLISH;
    }

    @Override
    public void setLocale(Locale locale) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Locale[] getSupportedLocales() {
        return new Locale[]{Locale.ENGLISH};
    }

    @Override
    public boolean isLocaleSupported(Locale locale) {
        // The match is exact, so a locale with a country, such as Locale.US ("en_US"), is not
        // equal to Locale.ENGLISH ("en") and yields false.
        return Locale.ENGLISH.equals(locale);
    }

    @Override
    public DConfigBeanVersionType getDConfigBeanVersion() {
        return DConfigBeanVersionType.V1_4;
    }

    @Override
    public boolean isDConfigBeanVersionSupported(DConfigBeanVersionType version) {
        return DConfigBeanVersionType.V1_4.equals(version);
    }

    /**
     * The argument is ignored and no exception is thrown; getDConfigBeanVersion keeps returning
     * V1_4.
     */
    @Override
    public void setDConfigBeanVersion(DConfigBeanVersionType version) throws DConfigBeanVersionUnsupportedException {
    }

    /**
     * Created on first use from the stored username and password with the fixed string "default",
     * then cached in mEjb; there is no synchronization, so two tasks running at once could each
     * create one.
     */
    Management getMEjb() {
        if (mEjb == null) {
            mEjb = new b(username,
                    "default",
                    password);
        }

        return mEjb;
    }

    /**
     * Passed to the bundle and deploy commands as their management command log; each method
     * forwards the same arguments to the enclosing class's log4j logger.
     */
    static class CommandLog implements bb {

        @Override
        public void info(Object logData) {
            log.info(logData);
        }

        @Override
        public void info(Object logData, Throwable t) {
            log.info(logData, t);
        }

        @Override
        public void debug(Object logData) {
            log.debug(logData);
        }

        @Override
        public void debug(Object logData, Throwable t) {
            log.debug(logData, t);
        }

        @Override
        public void warn(Object logData) {
            log.warn(logData);
        }

        @Override
        public void warn(Object logData, Throwable t) {
            log.warn(logData, t);
        }

        @Override
        public void error(Object logData) {
            log.error(logData);
        }

        @Override
        public void error(Object logData, Throwable t) {
            log.error(logData, t);
        }

        @Override
        public void fatal(Object logData) {
            log.fatal(logData);
        }

        @Override
        public void fatal(Object logData, Throwable t) {
            log.fatal(logData, t);
        }

        /**
         * Lets commands skip building debug messages when the shared logger has debug output
         * turned off.
         */
        @Override
        public boolean isDebugEnabled() {
            return log.isDebugEnabled();
        }

    }
}
