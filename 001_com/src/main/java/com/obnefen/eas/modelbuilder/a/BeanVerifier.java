/*
 * Checks an EJB component's bean class and its declared interfaces by reflection, recording
 * problems through the inherited addError and addWarning calls rather than by throwing.
 * verifyGeneralSettings is the entry point: it copies the component's name, classes and references
 * into instance fields that every other check reads, so it must run before any of them. It runs
 * the checks in stages and returns after a stage once hasErrors() reports true, so later checks
 * never see a bean whose basic settings failed. The javax.ejb marker types are loaded lazily by
 * name and kept in static fields that all instances share.
 */
package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BeanVerifier extends ModelBuilderLog {

    /**
     * The component being checked; set by verifyGeneralSettings and passed to each addError call
     * so that every log entry points back to it.
     */
    EjbComponent bean;
    String ejbName;
    /**
     * Filled from the component in verifyGeneralSettings; the per-interface checks only run for
     * those that are non-null, and each check dereferences its interface and implClass without a
     * null test.
     */
    Class implClass, remoteInterfaceClass, homeInterfaceClass, localInterfaceClass, localHomeInterfaceClass;
    /**
     * Declared references; only the local ones are checked, in verifyEjbReferences.
     */
    EjbReference[] ejbReferences;

    /**
     * Lazily loaded javax.ejb types, static so that one Class.forName lookup per type serves every
     * verifier; each stays null until the first check that needs it.
     */
    static Class ejbHomeClass = null;
    static Class ejbObjectClass = null;
    static Class ejbLocalObjectClass = null;
    static Class ejbLocalHomeClass = null;

    public BeanVerifier() {
        super();
    }

    /**
     * Runs the checks in stages: name and impl class, then interface presence and pairing, then
     * the impl class hook, then each declared interface, then references. Each hasErrors() test
     * stops the run so that later stages, which call methods on implClass and the interfaces, are
     * reached only when earlier stages logged no error.
     */
    public void verifyGeneralSettings(EjbComponent paramBean) {

        bean = paramBean;

        bean.getImplementationClass();

        // check that the entity has a name
        ejbName = bean.getName();
        // Read once into the field because both the name check and every later message and
        // reflection call rely on it.
        implClass = bean.getImplementationClass();
        // When both the name and the class are missing, two errors are logged: MissingEjbName here
        // and MissingImplClass below, each with the "Unknown bean" wording.
        if (ejbName == null) {
            if (bean.getImplementationClass() == null) {
                addError(LogKind.MissingEjbName, "Unknown bean defines no ejb-name ", bean);
            } else {
                addError(LogKind.MissingEjbName, "Bean with impl class: \"" + implClass.getName() + "\" does not define <ejb-name>", bean);
            }
        }
        // check that the entity has an implementation class
        if (implClass == null) {
            if (ejbName == null) {
                addError(LogKind.MissingImplClass, "Unknown bean defines no ejb-class ", bean);
            } else {
                addError(LogKind.MissingImplClass, "Bean: \"" + bean.getName() + "\" does not define <ejb-class>", bean);
            }
        }
        // Without a name or an impl class the interface checks would build messages from a null
        // name or call getMethods on a null class, so the run ends here.
        if (hasErrors()) {
            return;
        }

        // Setup the interface instance variables that we will use later for verification
        remoteInterfaceClass = bean.getRemoteInterfaceClass();
        // All four interface fields are overwritten on each call, so a verifier reused for another
        // bean does not keep the previous bean's interfaces.
        homeInterfaceClass = bean.getHomeInterfaceClass();
        localInterfaceClass = bean.getLocalInterfaceClass();
        localHomeInterfaceClass = bean.getLocalHomeInterfaceClass();
        ejbReferences = null;
        ejbReferences = bean.getEjbReferences();

        // check that at least one of the interfaces is defined
        if (implClass != null) {
            // verifyInterfaces only warns, but verifyInterfaceCombinations can log errors that
            // stop the run at the next hasErrors() test.
            verifyInterfaces();
            verifyInterfaceCombinations();
        }

        if (hasErrors()) {
            return;
        }

        // Does nothing in this class; a subclass override can log errors here, and any error stops
        // the run before the interface checks.
        verifyImplClass();
        if (hasErrors()) {
            return;
        }

        // Each interface is checked on its own; with a remote and home pair both are checked, and
        // a bean with only local interfaces skips the remote checks entirely.
        if (homeInterfaceClass != null) {
            verifyHomeInterface();
        }

        if (remoteInterfaceClass != null) {
            verifyRemoteInterface();
        }

        if (localHomeInterfaceClass != null) {
            verifyLocalHomeInterface();
        }

        if (localInterfaceClass != null) {
            verifyLocalInterface();
        }

        // getEjbReferences may return null, in which case no reference check runs; an empty array
        // runs the loop zero times.
        if (ejbReferences != null) {
            verifyEjbReferences();
        }
    }

    //------------------
    // General
    //------------------
    protected void verifyInterfaces() {
        // only warnings, not errors

        if (remoteInterfaceClass == null && homeInterfaceClass == null && localInterfaceClass == null && localHomeInterfaceClass == null) {
            // A bean with no interfaces at all is still allowed through, since only a warning is
            // recorded.
            addWarning(LogKind.MissingInterfaces, "Bean \"" + ejbName + "\" defines no interfaces.", bean);
        }
    }

    /**
     * Interfaces must come in pairs, remote with home and local with local home; each half missing
     * its partner logs its own error, so a bean with only a home and only a local interface gets
     * two errors.
     */
    protected void verifyInterfaceCombinations() {
        if (remoteInterfaceClass != null && homeInterfaceClass == null) {
            addError(LogKind.MissingHome, "Bean \"" + ejbName + "\" defines a remote interface but no home interface.", bean);
        }
        if (homeInterfaceClass != null && remoteInterfaceClass == null) {
            addError(LogKind.MissingRemote, "Bean \"" + ejbName + "\" defines a home interface but no remote interface.", bean);
        }
        if (localInterfaceClass != null && localHomeInterfaceClass == null) {
            addError(LogKind.MissingLocalHome, "Bean \"" + ejbName + "\" defines a local interface but no local home interface.", bean);
        }
        if (localHomeInterfaceClass != null && localInterfaceClass == null) {
            addError(LogKind.MissingLocal, "Bean \"" + ejbName + "\" defines a local home interface but no local interface.", bean);
        }
    }

    //---------------------------------------------------
    // Implementation Class
    //---------------------------------------------------
    protected void verifyImplClass() {
    }

    //----------------------------------------------------
    // Home interface
    //----------------------------------------------------
    protected void verifyHomeInterface() {
        // check that home interface extends EJBHome
        Class cls = ejbHomeClass;
        // First use loads the class by name and stores it in the static cache; later calls reuse
        // it. If javax.ejb is not on the classpath this throws NoClassDefFoundError instead of
        // logging an error.
        if (cls == null) {
            try {
                cls = Class.forName("javax.ejb.EJBHome");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            ejbHomeClass = cls;
        }
        // isAssignableFrom is true when the home interface is EJBHome itself or inherits from it
        // through any chain of superinterfaces.
        if (!cls.isAssignableFrom(homeInterfaceClass)) {
            addError(LogKind.HomeDoesNotExtendEJBHome, "Bean \"" + ejbName + "\": Home interface does not extend EJBHome.", bean);
        }

        verifyHomeCreateMethods();
    }

    /**
     * Collects home methods whose names begin with "create" and impl methods whose names begin
     * with "ejbCreate", then hands both sets to five checks that each log their own errors.
     * getMethods returns public members including inherited ones, and a HashSet of Method drops
     * exact duplicates.
     */
    protected void verifyHomeCreateMethods() {
        Set homeCreateMethods = new HashSet();
        Set ejbCreateMethods = new HashSet();
        Method[] methods;

        // Find all create methods in home interface
        methods = homeInterfaceClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().startsWith("create")) {
                homeCreateMethods.add(methods[i]);
            }
        }

        // only session beans are required to define a create method in the home interface
        if (homeCreateMethods.size() == 0) {
            // Only session beans must have a create method; for any other kind an empty set
            // returns silently and none of the create checks run.
            if (bean instanceof EjbSessionComponent) {
                addError(LogKind.MissingCreateMethods, "Bean \"" + ejbName + "\": Home interface does not define create method(s).", bean);
            }
            return;
        }

        // find the ejbCreate methods in the impl class
        methods = implClass.getMethods();
        // implClass.getMethods includes public methods inherited from the impl class's
        // superclasses, so an ejbCreate defined in a base class counts.
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().startsWith("ejbCreate")) {
                ejbCreateMethods.add(methods[i]);
            }
        }
        // For a bean that is not a session bean and has no ejbCreate methods, the checks below
        // still run with an empty set, so each home create method is reported as having no
        // matching ejbCreate.
        if (ejbCreateMethods.size() == 0 && bean instanceof EjbSessionComponent) {
            addError(LogKind.MissingEJBCreateMethods, "Bean \"" + ejbName + "\" does not define ejbCreate method(s).", bean);
            return;
        }

        // These checks are independent and all run even when an earlier one logs errors.
        verifyHomeCorrespondingCreateMethods(homeCreateMethods, ejbCreateMethods);
        verifyHomeCreateRMIArgs(homeCreateMethods, ejbCreateMethods);
        verifyHomeCreateExceptions(homeCreateMethods, ejbCreateMethods);
        verifyHomeCreateReturnType(homeCreateMethods, ejbCreateMethods);
        verifyHomeCreateModifier(homeCreateMethods, ejbCreateMethods);
    }

    /**
     * Each ejbCreate that is not public, or is final, or is static logs one error of its own; a
     * method breaking several of these rules still logs only one.
     */
    protected void verifyHomeCreateModifier(Collection homeCreateMethods, Collection ejbCreateMethods) {
        Iterator i;

        i = ejbCreateMethods.iterator();
        while (i.hasNext()) {
            Method method = (Method) i.next();
            int modifiers = method.getModifiers();

            boolean valid = true;

            if (!Modifier.isPublic(modifiers)) {
                valid = false;
            }
            if (Modifier.isFinal(modifiers)) {
                valid = false;
            }
            if (Modifier.isStatic(modifiers)) {
                valid = false;
            }
            if (!valid) {
                addError(LogKind.ModifierPublicNotStaticNotFinal, "Bean: \"" + ejbName + "\" defines an ejbCreate method with illegal modifiers. Must be public, non-static, non.final.", bean);
            }
        }
    }

    /**
     * A home create method is matched by name suffix and by parameters together; an ejbCreate with
     * the right suffix but different parameters does not count. One error is logged for each
     * unmatched home method, naming it with Method.toString.
     */
    protected void verifyHomeCorrespondingCreateMethods(Collection homeCreateMethods, Collection ejbCreateMethods) {
        Iterator i, j;

        i = homeCreateMethods.iterator();
        while (i.hasNext()) {
            boolean found = false;
            Method hMethod = (Method) i.next();
            // For example "create" becomes "reate" and "createByName" becomes "reateByName".
            String hName = (hMethod.getName().substring(1)); // strip off the 'c' of 'create'

            j = ejbCreateMethods.iterator();
            while (j.hasNext()) {
                Method eMethod = (Method) j.next();
                // Dropping four characters makes "ejbCreate" into "reate" and "ejbCreateByName"
                // into "reateByName", so they line up with the stripped home names above.
                String eName = (eMethod.getName().substring(4)); // strip off the 'ejbC' of 'ejbCreate'
                // The loop keeps scanning after a match; found stays true once set, so any one
                // matching ejbCreate is enough.
                if (hName.equals(eName)) {
                    if (haveSameParameters(eMethod, hMethod)) {
                        found = true;
                    }
                }
            }
            if (!found) {
                addError(LogKind.MissingCorrespondingEJBCreate, "Bean \"" + ejbName + "\": Cannot find matching ejbCreate for home interface's \"" + hMethod.toString() + "\".", bean);
            }
        }
    }

    /**
     * Parameter types are tested with the inherited isRMI check; the count is reset for each
     * create method, and each method with at least one failing parameter logs one error.
     */
    protected void verifyHomeCreateRMIArgs(Collection homeCreateMethods, Collection ejbCreateMethods) {
        Iterator i;
        Class[] args;
        int errors = 0;

        i = homeCreateMethods.iterator();
        while (i.hasNext()) {
            Method method = (Method) i.next();
            args = method.getParameterTypes();
            int numErrors = 0;
            for (int j = 0; j < args.length; j++) {
                if (!isRMI(args[j])) {
                    numErrors++;
                }
            }
            // The count of failing parameters in this one method picks the message: one failing
            // parameter gives the single wording, three give the "3 create methods" wording.
            if (numErrors == 1) {
                addError(LogKind.CreateNotRMIParam, "Bean \"" + ejbName + "\" defines one create method with illegal arguments (must be RMI).", bean);
            }
            if (numErrors > 1) {
                addError(LogKind.CreateNotRMIParam, "Bean \"" + ejbName + "\" defines " + Integer.toString(numErrors) + " create methods with illegal arguments (must be RMI).", bean);
            }
        }
    }

    /**
     * Counts across all home create methods how many lack RemoteException and how many lack
     * CreateException in their throws clause, then logs at most one error of each kind, worded by
     * the count.
     */
    protected void verifyHomeCreateExceptions(Collection homeCreateMethods, Collection ejbCreateMethods) {
        Iterator i;
        Class[] exceptions;
        int remoteErrors = 0;
        int createErrors = 0;

        // Verify that create methods in home include RemoteException and CreateException
        i = homeCreateMethods.iterator();
        while (i.hasNext()) {
            Method method = (Method) i.next();
            exceptions = method.getExceptionTypes();

            boolean hasRemote = false;
            boolean hasCreate = false;
            // Each declared exception type is tested by the inherited checks, so a method that
            // declares both marks both flags; a method with an empty throws clause adds to both
            // counts.
            for (int j = 0; j < exceptions.length; j++) {
                if (isRemoteException(exceptions[j])) {
                    hasRemote = true;
                }
                if (isCreateException(exceptions[j])) {
                    hasCreate = true;
                }
            }

            if (!hasRemote) {
                remoteErrors++;
            }
            if (!hasCreate) {
                createErrors++;
            }
        }

        // For example two methods missing RemoteException and one missing CreateException give one
        // plural RemoteException error and one singular CreateException error.
        if (remoteErrors == 1) {
            addError(LogKind.CreateNoRemoteException, "Bean \"" + ejbName + "\" defines one create method that does not include RemoteException in throws clause in home interface.", bean);
        }
        if (remoteErrors > 1) {
            addError(LogKind.CreateNoRemoteException, "Bean \"" + ejbName + "\" defines " + Integer.toString(remoteErrors) + " methods that do not include RemoteException in throws clause in home interface.", bean);
        }
        if (createErrors == 1) {
            addError(LogKind.CreateNoCreateException, "Bean \"" + ejbName + "\" defines one create method that does not include CreateException in throws clause in home interface.", bean);
        }
        if (createErrors > 1) {
            addError(LogKind.CreateNoCreateException, "Bean \"" + ejbName + "\" defines " + Integer.toString(createErrors) + " create methods that do not include CreateException in throws caluse in home interface.", bean);
        }
    }

    /**
     * Counts home create methods whose return type is not exactly the remote interface and logs at
     * most one error, worded by that count.
     */
    protected void verifyHomeCreateReturnType(Collection homeCreateMethods, Collection ejbCreateMethods) {
        Iterator i;
        int errors = 0;

        i = homeCreateMethods.iterator();
        while (i.hasNext()) {
            Method method = (Method) i.next();
            // Compared by fully qualified class name, so returning a supertype or a subtype of the
            // remote interface is counted as wrong; remoteInterfaceClass is non-null here because
            // verifyInterfaceCombinations errors stop the run when a home has no remote.
            if (!method.getReturnType().getName().equals(remoteInterfaceClass.getName())) {
                errors++;
            }
        }

        if (errors == 1) {
            addError(LogKind.CreateDoesNotReturnRemote, "Bean \"" + ejbName + "\": One create method of home interface has wrong return type. Must be type of remote interface: \"" + remoteInterfaceClass.getName() + "\".", bean);
        }
        if (errors > 1) {
            addError(LogKind.CreateDoesNotReturnRemote, "Bean \"" + ejbName + "\": " + Integer.toString(errors) + " create methods have wrong return types. Must be type of remote interface: \"" + remoteInterfaceClass.getName() + "\".", bean);
        }
    }

    //--------------------------
    // Remote Interface
    //--------------------------

    protected void verifyRemoteInterface() {
        // Checks that the remote interface extends EJBObject, that every method it declares has a
        // matching public method in the impl class, and then passes the same declared methods to
        // the argument, return type and exception checks.
        Method[] methods, implMethods;
        Class cls = ejbObjectClass;

        if (cls == null) {
            try {
                cls = Class.forName("javax.ejb.EJBObject");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            ejbObjectClass = cls;
        }
        if (!cls.isAssignableFrom(remoteInterfaceClass)) {
            addError(LogKind.RemoteInterfaceNotEJBObject, "Bean \"" + ejbName + "\": Remote interface must extend EJBObject.", bean);
        }

        //*******************************************************
        // find all the methods that the Remote interface defines
        //********************************************************
        methods = remoteInterfaceClass.getDeclaredMethods();
        // Public methods of the impl class, inherited ones included, so a business method defined
        // in a base class satisfies the match.
        implMethods = implClass.getMethods();

        // getDeclaredMethods lists only methods declared directly on the remote interface, so
        // methods inherited from its superinterfaces are neither matched nor passed to the checks
        // below.
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            boolean found = false;

            // ignore EJBObject methods
            Class declCls = method.getDeclaringClass();
            // Reuses the local variable cls; the cache was filled above, so this normally just
            // reads it.
            cls = ejbObjectClass;
            if (cls == null) {
                try {
                    cls = Class.forName("javax.ejb.EJBObject");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                ejbObjectClass = cls;
            }
            // Methods whose declaring class is EJBObject are skipped and never need an impl
            // method.
            if (declCls.equals(cls)) {
                continue;
            }

            // A match needs the same name and the inherited haveSameSignature check to pass; one
            // logged error per declared method with no match.
            for (int j = 0; j < implMethods.length; j++) {
                Method implMethod = implMethods[j];
                if (method.getName().equals(implMethod.getName())) {
                    if (haveSameSignature(implMethod, method)) {
                        found = true;
                    }
                }
            }
            if (!found) {
                addError(LogKind.RemoteMethodNotInImpl, "Bean \"" + ejbName + "\" does not implement method \"" + method.getName() + "\" defined in remote interface.", bean);
            }
        }
        // These three checks get the full declared-method array, so they do not skip EJBObject
        // methods the way the matching loop does.
        verifyRemoteRMIArgs(methods);
        verifyRemoteRMIReturnType(methods);
        verifyRemoteRemoteException(methods);
    }

    /**
     * One error per remote method with any parameter type failing isRMI, no matter how many of its
     * parameters fail.
     */
    protected void verifyRemoteRMIArgs(Method[] methods) {
        Class[] args;

        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];

            args = method.getParameterTypes();
            boolean RMIOK = true;

            for (int j = 0; j < args.length; j++) {
                if (!isRMI(args[j])) {
                    RMIOK = false;
                }
            }
            if (!RMIOK) {
                addError(LogKind.RemoteArgNotRMI, "Bean \"" + ejbName + "\": Remote interface method \"" + method.getName() + "\" has illegal argument. Must be RMI.", bean);
            }
        }
    }

    /**
     * One error per remote method whose return type fails the isRMI check; void returns are also
     * passed to that check.
     */
    protected void verifyRemoteRMIReturnType(Method[] methods) {
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];

            Class returnType = method.getReturnType();

            if (!isRMI(returnType)) {
                addError(LogKind.RemoteReturnTypeNotRMI, "Bean \"" + ejbName + "\": Remote interface method \"" + method.getName() + "\" must return a legal RMI type.", bean);
            }

        }
    }

    /**
     * Each declared remote method must list a type that the inherited isRemoteException check
     * accepts; one error per method that lists none.
     */
    protected void verifyRemoteRemoteException(Method[] methods) {
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];

            Class[] exceptions = method.getExceptionTypes();

            boolean found = false;

            for (int j = 0; j < exceptions.length; j++) {
                if (isRemoteException(exceptions[j])) {
                    found = true;
                }
            }
            if (!found) {
                addError(LogKind.RemoteNotRemoteException, "Bean \"" + ejbName + "\": Remote interface method \"" + method.getName() + "\" must include RemoteException in throws clause.", bean);
            }
        }
    }

    //------------------
    // Local interface
    //------------------

    protected void verifyLocalInterface() {
        // Same steps as the remote check: extends EJBLocalObject, and every method the local
        // interface declares must have a public impl method with the same name and signature.
        Method[] methods;
        Method[] implMethods;
        Class cls = ejbLocalObjectClass;

        // Verify that Local interface extends the EJBLocalObject interface
        if (cls == null) {
            try {
                cls = Class.forName("javax.ejb.EJBLocalObject");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            ejbLocalObjectClass = cls;
        }
        if (!cls.isAssignableFrom(localInterfaceClass)) {
            addError(LogKind.LocalInterfaceNotEJBLocalObject, "Bean \"" + ejbName + "\": Local interface must extend EJBLocalObject.", bean);
        }

        //********************************************************
        // find all the methods that the Local Interface defines
        //********************************************************
        methods = localInterfaceClass.getDeclaredMethods();

        // Unlike the remote check, no declaring-class skip is applied here, and no parameter,
        // return type or exception checks follow.
        implMethods = implClass.getMethods();

        // One error per local method with no matching impl method.
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            boolean found = false;

            for (int j = 0; j < implMethods.length; j++) {
                Method implMethod = implMethods[j];
                if (method.getName().equals(implMethod.getName())) {
                    if (haveSameSignature(implMethod, method)) {
                        found = true;
                    }
                }
            }

            if (!found) {
                addError(LogKind.LocalMethodNotInImpl, "Bean \"" + ejbName + "\" does not implement method \"" + method.getName() + "\" defined in local interface.", bean);
            }
        }
    }

    //----------------------------------------
    // Local Home Interface
    //----------------------------------------

    protected void verifyLocalHomeInterface() {
        // Loads and caches javax.ejb.EJBLocalHome the same way as the other marker types, then
        // checks the local home's create methods.
        Class cls = ejbLocalHomeClass;

        // Verify that LocalHome interface extends the EJBLocalHome interface
        if (cls == null) {
            try {
                cls = Class.forName("javax.ejb.EJBLocalHome");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            ejbLocalHomeClass = cls;
        }
        // Logs an error but still goes on to check the create methods.
        if (!cls.isAssignableFrom(localHomeInterfaceClass)) {
            addError(LogKind.LocalHomeDoesNotExtendEJBLocalHome, "Bean \"" + ejbName + "\": LocalHome interface does not extend EJBLocalHome.", bean);
        }

        verifyLocalCreateMethods();
    }

    //----------------------------------------
    // Local Create methods
    //----------------------------------------
    protected void verifyLocalCreateMethods() {
        // Local home create methods are required whatever the bean kind, unlike the remote home
        // check, which requires them only of session beans.
        Set localCreateMethods = new HashSet();
        Set ejbCreateMethods = new HashSet();
        Method[] methods;
        Method[] implMethods;

        // Find all create methods in local home interface
        methods = localHomeInterfaceClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().startsWith("create")) {
                localCreateMethods.add(methods[i]);
            }
        }

        // There must be at least one create method in local home interface
        if (localCreateMethods.size() == 0) {
            // With no create methods the ejbCreate scan and all later local checks, including the
            // RemoteException check, are skipped.
            addError(LogKind.MissingCreateMethods, "Bean \"" + ejbName + "\": LocalHome interface does not define create method(s).", bean);
            return;
        }

        // find the ejbCreate methods in the impl class
        implMethods = implClass.getMethods();
        for (int i = 0; i < implMethods.length; i++) {
            if (implMethods[i].getName().startsWith("ejbCreate")) {
                ejbCreateMethods.add(implMethods[i]);
            }
        }
        // Missing ejbCreate methods are an error for every bean kind here, and the later checks
        // are skipped.
        if (ejbCreateMethods.size() == 0) {
            addError(LogKind.MissingEJBCreateMethods, "Bean \"" + ejbName + "\" does not define ejbCreate method(s).", bean);
            return;
        }
        // The RemoteException check scans every local home method, not just the create methods,
        // which is why it takes no arguments.
        verifyLocalCorrespondingCreateMethods(localCreateMethods, ejbCreateMethods);
        verifyLocalCreateExceptions(localCreateMethods, ejbCreateMethods);
        verifyLocalCreateReturnType(localCreateMethods, ejbCreateMethods);
        verifyLocalHomeRemoteException();
    }

    /**
     * Matches each local home create method to ejbCreate methods by parameters alone, without
     * comparing name suffixes as the remote home check does. Unmatched methods are counted and at
     * most one error is logged.
     */
    protected void verifyLocalCorrespondingCreateMethods(Collection homeCreateMethods, Collection ejbCreateMethods) {
        Iterator i, j;
        int errors = 0;

        i = homeCreateMethods.iterator();
        while (i.hasNext()) {
            boolean found = false;
            Method hMethod = (Method) i.next();

            j = ejbCreateMethods.iterator();
            while (j.hasNext()) {
                Method eMethod = (Method) j.next();
                // For example a local createByKey(String) is matched by ejbCreate(String) or by
                // ejbCreateOther(String), whichever has the same parameters.
                if (haveSameParameters(eMethod, hMethod)) {
                    found = true;
                }
            }
            if (!found) {
                errors++;
            }
        }

        if (errors == 1) {
            addError(LogKind.MissingCorrespondingEJBCreate, "Bean \"" + ejbName + "\" defines one create method with no corresponding ejbCreate in impl. class.", bean);
        }
        if (errors > 1) {
            addError(LogKind.MissingCorrespondingEJBCreate, "Bean \"" + ejbName + "\" defines " + Integer.toString(errors) + " create methods with no corresponding ejbCreate in impl. class.", bean);
        }

    }

    /**
     * Like the remote home version but with no RemoteException requirement; at most one error,
     * worded by how many create methods lack CreateException.
     */
    protected void verifyLocalCreateExceptions(Collection homeCreateMethods, Collection ejbCreateMethods) {
        Iterator i;
        int errors = 0;

        // Verify that create methods in local home include CreateException
        i = homeCreateMethods.iterator();
        while (i.hasNext()) {
            Method method = (Method) i.next();
            Class[] exceptions = method.getExceptionTypes();

            boolean hasCreate = false;
            for (int j = 0; j < exceptions.length; j++) {
                if (isCreateException(exceptions[j])) {
                    hasCreate = true;
                }
            }

            if (!hasCreate) {
                errors++;
            }
        }

        if (errors == 1) {
            addError(LogKind.CreateNoCreateException, "Bean \"" + ejbName + "\" defines one create method that does not include CreateException in throws clause.", bean);
        }
        if (errors > 1) {
            addError(LogKind.CreateNoCreateException, "Bean \"" + ejbName + "\" defines " + Integer.toString(errors) + " create methods that do not include CreateException in throws clause.", bean);
        }
    }

    /**
     * Return types are compared by class name to the local interface; localInterfaceClass is
     * non-null here because a local home without a local interface stops the run in
     * verifyInterfaceCombinations.
     */
    protected void verifyLocalCreateReturnType(Collection homeCreateMethods, Collection ejbCreateMethods) {
        Iterator i;
        int errors = 0;

        i = homeCreateMethods.iterator();
        while (i.hasNext()) {
            Method method = (Method) i.next();
            if (!method.getReturnType().getName().equals(localInterfaceClass.getName())) {
                errors++;
            }
        }

        if (errors == 1) {
            addError(LogKind.CreateDoesNotReturnLocal, "Bean \"" + ejbName + "\": One create method of local home interface has wrong return type. Must be type of local interface: \"" + localInterfaceClass.getName() + "\".", bean);
        }
        if (errors > 1) {
            addError(LogKind.CreateDoesNotReturnLocal, "Bean \"" + ejbName + "\": " + Integer.toString(errors) + " create methods have wrong return types. Must be type of local interface: \"" + localInterfaceClass.getName() + "\".", bean);
        }
    }

    // Local home interface methods must not throw RemoteException
    public void verifyLocalHomeRemoteException() {
        // getMethods includes methods inherited from EJBLocalHome and any other superinterface, so
        // those are counted too.
        Method[] methods = localHomeInterfaceClass.getMethods();
        int errors = 0;

        // Counts methods rather than exception types, so a method listing RemoteException twice
        // still counts once.
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            Class[] exceptions = method.getExceptionTypes();

            boolean found = false;
            for (int j = 0; j < exceptions.length; j++) {
                if (isRemoteException(exceptions[j])) {
                    found = true;
                }
            }

            // The opposite test from the remote checks: here finding RemoteException is the error.
            if (found) {
                errors++;
            }
        }

        if (errors == 1) {
            addError(LogKind.LocalHomeRemoteException, "Bean \"" + ejbName + "\" defines one method in local home interface that includes RemoteException in throws clause.", bean);
        }
        if (errors > 1) {
            addError(LogKind.LocalHomeRemoteException, "Bean \"" + ejbName + "\" defines " + Integer.toString(errors) + " methods in local home interface that include RemoteException in throws clause.", bean);
        }
    }

    /**
     * Only references reporting isLocal are checked, and each one whose ejb-link value is null
     * logs its own error; remote references are not checked.
     */
    protected void verifyEjbReferences() {

        for (int i = 0; i < ejbReferences.length; i++) {
            EjbReference ref = ejbReferences[i];
            if (ref.isLocal()) {
                if (ref.getEjbLinkValue() == null) {
                    addError(LogKind.MissingLinkInLocalEjbRef, "Bean \"" + ejbName + "\" defines a ejb-local-ref \"" + ref.getName() + "\" which does not have an ejb-link", bean);

                }
            }
        }

    }

}
