/*
 * Kernlet that starts the transaction service. doInit loads a JTSEventListener by class name,
 * creates and activates a dedicated "JTS" POA, and builds factory f from the ORB, that POA and the
 * listener. It then registers itself in the bean context as provider of both JTSEventListener and
 * TransactionFactory, and binds the factory's CORBA object in naming. createJTSPoa must run before
 * f is constructed, because f receives poa. doStop unbinds the name that was bound and destroys
 * the POA.
 */
package com.obnefen.eas.jts;

import com.obnefen.eas.api.container.NamingService;
import com.obnefen.eas.api.service.JTSEventListener;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletInitException;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;
import org.omg.CORBA.Policy;
import org.omg.CosTransactions.TransactionFactory;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.InvalidPolicy;
import org.omg.PortableServer.ThreadPolicyValue;

public class JTSKernlet extends AbstractEASKernlet implements BeanContextServiceProvider {
    private final static Category log = Category.getInstance(JTSKernlet.class.getName());
    String jts_name;
    String current_jts_name;
    JTSEventListener listener;
    String listener_class_name;
    f factory;
    POA poa;
    /**
     * Default naming name; doConfigure replaces it with the JTSName preference, and setJTSName can
     * also change it.
     */
    public static final String DEFAULT_COSTX_FACTORY_NAME = "obnefen.jts.TransactionFactory";
    public static final String DEFAULT_EVENT_LISTENER_NAME = j.class.getName();

    public JTSKernlet() {
        super();
        // Run level 5, under the name "Obnefen JTS".
        setRunLevel(5);
        setName("Obnefen JTS");

        jts_name = DEFAULT_COSTX_FACTORY_NAME;
        listener_class_name = DEFAULT_EVENT_LISTENER_NAME;
    }

    protected void doConfigure() {
        jts_name = preferences.get("JTSName", DEFAULT_COSTX_FACTORY_NAME);
        // The listener class comes from a system property rather than from preferences, with j as
        // the default.
        listener_class_name = System.getProperty("com.obnefen.eas.jts.EventListenerClass", DEFAULT_EVENT_LISTENER_NAME);
    }

    /**
     * Takes effect only at the next doInit; a name already bound stays in current_jts_name and is
     * what doStop unbinds.
     */
    public void setJTSName(String name) {
        this.jts_name = name;
    }

    public void doInit() throws KernletInitException {
        try {

            try {
                // Loaded through the context class loader and built with its no-arg constructor.
                // Any failure, including a class of the wrong type, prints the trace and falls
                // back to a plain j.
                listener = (JTSEventListener) Class.forName(listener_class_name, true, Thread.currentThread().getContextClassLoader()).newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
                listener = new j();
            }
            // JTS transaction events
            BeanContextServices bcs = (BeanContextServices) getBeanContext();
            // This kernlet is the provider for both services; getService picks the result by
            // class.
            bcs.addService(JTSEventListener.class, this);
            NamingService ns = getNamingService();

            createJTSPoa();

            factory = new f(getOrbService().getOrb(), poa, listener);

            add(factory);
            //Transaction Service;
            bcs = (BeanContextServices) getBeanContext();
            bcs.addService(TransactionFactory.class, this);

            // Remembered so that doStop unbinds the name actually bound, even if jts_name is
            // changed afterwards.
            current_jts_name = jts_name;
            ns.cossRebind(current_jts_name, factory.getObject());

        } catch (Exception ex) {
            // Any failure in the sequence, including the Errors from createJTSPoa's catch blocks,
            // is wrapped as a KernletInitException.
            throw new KernletInitException(this, ex, "Failed to init JTSKernlet");
        }
    }

    protected void doStop() {
        try {
            // Each step has its own try, so a failed unbind still lets the POA be destroyed.
            getNamingService().cossUnbind(current_jts_name);
        } catch (Exception ex) {
            log.error("doStop", ex);
        }
        try {
            // Destroys the POA with both etherealize and wait-for-completion false.
            poa.destroy(false, false);
        } catch (Exception exx) {
            log.error("doStop", exx);
        }
    }

    private void createJTSPoa() {
        POA root = getOrbService().getRootPoa();
        try {
            Policy[] policy = new Policy[1];
            // ORB_CTRL_MODEL leaves request threading to the ORB.
            policy[0] = root.create_thread_policy(ThreadPolicyValue.ORB_CTRL_MODEL);
            // The child POA shares the root POA's manager, so activating it below also activates
            // the root and any other POA on that manager.
            poa = root.create_POA("JTS", root.the_POAManager(), policy);
        } catch (AdapterAlreadyExists aae) {
            // Checked POA exceptions become Errors; a second init on the same ORB reaches this
            // branch because the name "JTS" is already taken.
            throw new Error("adapter already exists: " + aae);
        } catch (InvalidPolicy pe) {
            throw new Error("invalid policy: " + pe);
        }
        try {
            poa.the_POAManager().activate();
        } catch (AdapterInactive ai) {
            throw new Error("adapter inactive: " + ai);
        }

    }

    public java.util.Iterator getCurrentServiceSelectors(java.beans.beancontext.BeanContextServices bcs, java.lang.Class value) {
        List selectors = new ArrayList();
        // No service selectors are offered.
        return selectors.iterator();
    }

    public java.lang.Object getService(java.beans.beancontext.BeanContextServices bcs, java.lang.Object value, java.lang.Class clz, java.lang.Object value1) {

        // Classes are matched by identity; any class other than the two registered returns null.
        if (clz == TransactionFactory.class) {
            return factory.getObject();
        } else if (clz == JTSEventListener.class) {
            return listener;
        } else {
            return null;
        }
    }

    /**
     * Nothing is held per requester, so there is nothing to release.
     */
    public void releaseService(java.beans.beancontext.BeanContextServices bcs, java.lang.Object value, java.lang.Object value1) {
    }
}
