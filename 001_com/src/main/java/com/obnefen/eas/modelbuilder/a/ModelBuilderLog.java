package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.ModelElement;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Vector;

/**
 * Collects errors and warnings raised while building the model. Each entry also flags its model
 * element, so the element and the log stay in step.
 */
public class ModelBuilderLog {
    protected Vector errors = new Vector();
    protected Vector warnings = new Vector();
    Iterator warningIterator;
    Iterator errorIterator;

    static Class remoteExceptionClass;
    static Class createExceptionClass;
    static Class finderExceptionClass;
    static Class remoteClass;
    static Class serializableClass;
    static Class objectClass;

    /**
     * Construct log object
     */
    public ModelBuilderLog() {
    }

    /**
     * Add a new error to the log
     * @param msg Error message
     * @param elm Model element to which the error refers
     */
    public void addError(String msg, ModelElement elm) {
        addError(LogKind.ModelBuilderError, msg, elm);
    }

    /**
     * elm must be non-null. It is flagged before the entry is stored, so a null element throws and
     * nothing is logged.
     */
    protected void addError(LogKind kind, String msg, ModelElement elm) {
        elm.setError(true);
        errors.add(new ValidationMessage(kind, msg, elm));
    }

    /**
     * Return all errors in the log
     * @return Errors
     */
    public Vector getErrors() {
        // Returns the live vector, not a copy, so callers that add or remove entries change the
        // log itself.
        return errors;
    }

    /**
     * Does the log contain any errors
     * @return HasErrors
     */
    public boolean hasErrors() {
        if (errors.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Add a new warning to the log
     * @param msg Warning message
     * @param elm Model element to which the warning refers
     */
    public void addWarning(String msg, ModelElement elm) {
        addWarning(LogKind.ModelBuilderWarning, msg, elm);
    }

    protected void addWarning(LogKind kind, String msg, ModelElement elm) {
        elm.setWarning(true);
        warnings.add(new ValidationWarning(kind, msg, elm));
    }

    /**
     * Return collected warnings
     * @return Warnings
     */
    public Vector getWarnings() {
        return warnings;
    }

    /**
     * Does the log object contain any warnings
     * @return HasWarnings
     */
    public boolean hasWarnings() {
        if (warnings.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Removes all errors from the log obejct
     */
    public void flushErrors() {
        errors.clear();
    }

    /**
     * Removes all warnings from the log object
     */
    public void flushWarnings() {
        warnings.clear();
    }

    /**
     * Removes all warnings and errors from the log object
     */
    public void flush() {
        flushErrors();
        flushWarnings();
    }

    /**
     * Reset warning iterator. Can be used in loops to iterate over all warnings
     */
    public void resetWarningIterator() {
        // This must be called before hasNextWarning or nextWarning, which otherwise dereference a
        // null iterator. Adding a warning after the reset makes the next iterator call throw
        // ConcurrentModificationException.
        warningIterator = warnings.iterator();
    }

    /**
     * Does the warning iterator have more warnings
     * @return HasNext
     */
    public boolean hasNextWarning() {
        return warningIterator.hasNext();
    }

    /**
     * Return next warning object from the log
     * @return Next warning
     */
    public ValidationWarning nextWarning() {
        return (ValidationWarning) warningIterator.next();
    }

    /**
     * Reset error iterator. Can be used in loops to iterate over all errors
     */
    public void resetErrorIterator() {
        // The same rules as resetWarningIterator apply: call it first, and add no errors while
        // iterating.
        errorIterator = errors.iterator();
    }

    /**
     * Does the error iterator have more errors
     * @return HasNext
     */
    public boolean hasNextError() {
        return errorIterator.hasNext();
    }

    /**
     * Return next error object from the log
     * @return Next error
     */
    public ValidationMessage nextError() {
        return (ValidationMessage) errorIterator.next();
    }

    /**
     * Parameter types are compared by class name, so same-named classes from different class
     * loaders count as equal. Method names are not compared.
     */
    protected boolean haveSameParameters(Method m1, Method m2) {
        Class[] parms1 = m1.getParameterTypes();
        Class[] parms2 = m2.getParameterTypes();
        if (parms1.length != parms2.length)
            return false;
        for (int i = 0; i < parms1.length; i++) {
            if (!parms1[i].getName().equals(parms2[i].getName()))
                return false;
        }
        return true;
    }

    /**
     * Only parameters and return type are compared; declared exceptions and method names are
     * ignored.
     */
    protected boolean haveSameSignature(Method m1, Method m2) {
        if (haveSameParameters(m1, m2)) {
            if (m1.getReturnType().getName().equals(m2.getReturnType().getName()))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /**
     * The class is looked up once and cached in a static field, and a missing class surfaces as
     * NoClassDefFoundError. Returns true for RemoteException and any subclass.
     */
    protected boolean isRemoteException(Class c) {
        if (remoteExceptionClass == null) {
            try {
                remoteExceptionClass = Class.forName("java.rmi.RemoteException");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return remoteExceptionClass.isAssignableFrom(c);
    }

    protected boolean isCreateException(Class c) {
        if (createExceptionClass == null) {
            try {
                createExceptionClass = Class.forName("javax.ejb.CreateException");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return createExceptionClass.isAssignableFrom(c);
    }

    protected boolean isFinderException(Class c) {
        if (finderExceptionClass == null) {
            try {
                finderExceptionClass = Class.forName("javax.ejb.FinderException");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return finderExceptionClass.isAssignableFrom(c);
    }

    /**
     * Decides whether c may pass over RMI. It accepts primitives (void included), Remote and
     * Serializable types (arrays too, since every array is Serializable), Object itself, and any
     * interface. For example, String passes through Serializable, while a plain class that
     * implements neither is rejected.
     */
    protected boolean isRMI(Class c) {
        if (c.isPrimitive())
            return true;

        if (remoteClass == null) {
            try {
                remoteClass = Class.forName("java.rmi.Remote");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        if (remoteClass.isAssignableFrom(c))
            return true;

        if (serializableClass == null) {
            try {
                serializableClass = Class.forName("java.io.Serializable");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        if (serializableClass.isAssignableFrom(c))
            return true;

        if (objectClass == null) {
            try {
                objectClass = Class.forName("java.lang.Object");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // The direction is reversed from the checks above. Object is assignable only to Object, so
        // this matches only when c is Object.
        if (c.isAssignableFrom(objectClass))
            return true;

        if (c.isInterface())
            return true;

        return false;
    }
}
