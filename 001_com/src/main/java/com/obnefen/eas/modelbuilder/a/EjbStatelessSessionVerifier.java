/*
 * Checks the descriptor settings of a session bean and adds warnings and errors through the
 * BeanVerifier base. verifyGeneralSettings first keeps a stateless bean's service endpoint class
 * in seiClass, then runs the base checks. verifyInterfaces uses seiClass so that a stateless bean
 * is flagged only when it has none of the five interface kinds. The other methods check the
 * transaction type, the implementation class, that create methods return void, and per-method
 * container transaction attributes, all sharing the bean and ejbName fields.
 */
package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.api.metamodel.EjbStatelessSessionComponent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;

/**
 * A message verifier class that checks descriptor problems.
 */
public class EjbStatelessSessionVerifier extends BeanVerifier {

    // The component SEI class
    Class seiClass;
     
    public EjbStatelessSessionVerifier() {
        super();
    }

    /**
     * Verify the general settings
     */
    public void verifyGeneralSettings(EjbComponent bean) {
    	if ( bean instanceof EjbStatelessSessionComponent ) {
    		EjbStatelessSessionComponent sessionBean = (EjbStatelessSessionComponent)bean;
    		
    		seiClass = sessionBean.getServiceEndpointClass();
    	}
    	
    	super.verifyGeneralSettings(bean);
    }
    
    /**
     * Interface specifics
     */
    protected void verifyInterfaces() {

    	// For a stateless bean this replaces the base interface checks entirely. It gives one
    	// warning, and only when all five interface classes are null, so a stateless bean with
    	// just a SEI passes.
    	if ( bean instanceof EjbStatelessSessionComponent ) {
	    	if (remoteInterfaceClass == null &&
	    		homeInterfaceClass == null &&
	    		localInterfaceClass == null &&
	    		localHomeInterfaceClass == null &&
	    		seiClass == null
	    		) { // bean defines no interfaces
	    		addWarning(LogKind.MissingInterfaces,
	    				"Bean \"" + ejbName + "\" defines no interfaces.",
	    				bean);
	    	}
    	} else {
    		super.verifyInterfaces();
    	}
    }

    /**
     * Session specifics
     */
    public void verifyTransactionTypeSettings(EjbComponent bean) {
        // The bean is cast without a type check, so it must be an EjbSessionComponent. A null
        // transaction type is accepted, and any other value equal to neither constant gets one
        // warning.
        this.bean = bean;

        ejbName = bean.getName();

        EjbSessionComponent sessionBean = (EjbSessionComponent)bean;

        // Transaction Type must be "Bean" or "Container"
        String transactionType = sessionBean.getTransactionType();
        if (transactionType != null &&
                !transactionType.equals(EjbSessionComponent.TX_TYPE_BEAN) &&
                !transactionType.equals(EjbSessionComponent.TX_TYPE_CONTAINER)) {
            addWarning(LogKind.UnknownTransactionType,
                    "Bean \"" + ejbName + "\": " +
                    "Transaction type must be either \"" + EjbSessionComponent.TX_TYPE_BEAN + "\"" +
                    " or \"" + EjbSessionComponent.TX_TYPE_CONTAINER + "\".",
                    bean);
        }

    }

    /**
     * Verify the implementation class
     */
    public void verifyImplClass() {
        // A missing impl class gives a single error and ends the check, since every later step
        // reflects on implClass.
        if (implClass == null) {
            addError(LogKind.NoImplClass,
                    "Bean \"" + ejbName + "\": No impl class specified.",
                    bean);
            return;
        }

        // Impl class must extend SessionBean
        if (!getSessionBeanClass().isAssignableFrom(implClass)) {
            addError(LogKind.NotSessionBean,
                    "Bean \"" + ejbName + "\": Impl class (" + implClass.getName() + ") must implement javax.ejb.SessionBean.",
                    bean);
        }

        // The checks below are independent, so one class can collect several errors. For example,
        // a public final class whose only constructor takes an argument gets both ImplClassFinal
        // and ImplClassNoSuitableConstructor.
        int modifiers = implClass.getModifiers();

        // Impl class must be public
        if (!Modifier.isPublic(modifiers)) {
            addError(LogKind.ImplClassNotPublic,
                    "Bean \"" + ejbName + "\": Impl class (" + implClass.getName() + ") must be public.",
                    bean);
        }

        // Impl class must not be final
        if (Modifier.isFinal(modifiers)) {
            addError(LogKind.ImplClassFinal,
                    "Bean \"" + ejbName + "\": Impl class (" + implClass.getName() + ") must not be final.",
                    bean);
        }

        // Impl class must not be abstract
        if (Modifier.isAbstract(modifiers)) {
            addError(LogKind.ImplClassAbstract,
                    "Bean \"" + ejbName + "\": Impl class (" + implClass.getName() + ") must not be abstract.",
                    bean);
        }

        // Impl class must define no-arg constructor
        Constructor constrs[] = implClass.getConstructors();
        boolean noArgConstr = false;
        // getConstructors lists public constructors only, and any one with zero parameters
        // satisfies the rule.
        for (int i = 0; i < constrs.length; i++) {
            Constructor constr = constrs[i];
            if (Modifier.isPublic(constr.getModifiers()) && constr.getParameterTypes().length == 0)
                noArgConstr = true;
        }
        if (!noArgConstr) {
            addError(LogKind.ImplClassNoSuitableConstructor,
                    "Bean \"" + ejbName + "\": Impl class (" + implClass.getName() + ") must define a public no-arg constructor.",
                    bean);
        }

        // Impl class must not define finalize
        Method methods[] = implClass.getMethods();
        // getMethods covers only public methods, inherited ones included, so finalize is reported
        // only when it is public. Each such method adds its own error.
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals("finalize")) {
                addError(LogKind.ImplClassNotFinalize,
                		"Bean \"" + ejbName + "\": Impl class (" + implClass.getName() + ") must not define finalize().",
						bean);
            }
        }
    }

    /**
     * These four overrides only delegate to BeanVerifier.
     */
    protected void verifyHomeInterface() {
    	super.verifyHomeInterface();
    }

    protected void verifyRemoteInterface() {
    	super.verifyRemoteInterface();
    }

    protected void verifyLocalInterface() {
    	super.verifyLocalInterface();
    }

    protected void verifyLocalHomeInterface() {
    	super.verifyLocalHomeInterface();
    }

    protected void verifyHomeCreateReturnType(Collection homeMethods, Collection createMethods) {

    	// The base checks run first, and then this counts the create methods whose return type is
    	// not void. For example, three create methods of which one returns void give a count of 2
    	// and a single error saying 2 methods are wrong. A count of 1 uses the singular message,
    	// and 0 adds nothing.
    	super.verifyHomeCreateReturnType(homeMethods, createMethods);

        int count = 0;
        for (Iterator iter = createMethods.iterator(); iter.hasNext();) {
            Method method = (Method) iter.next();
            String rType = method.getReturnType().getName();
            if (!rType.equals("void"))
                count++;
        }
        if (count == 1) {
            addError(LogKind.CreateDoesNotReturnVoid,
            		"Bean \"" + ejbName + "\": One create method has wrong return type. Must be void.",
					bean);
        }
        if (count > 1) {
        	addError(LogKind.CreateDoesNotReturnVoid,
					"Bean \"" + ejbName + "\": " + Integer.toString(count) + " create methods " +
					"have wrong return types. Must be void.",
					bean);
        }
    }

    /**
     * Verify a specific method for container tx attribute.
     */
    public void verifyContainerTransaction(EjbOperation op) {
        // bean and ejbName are overwritten before the type test, so even an operation on a
        // non-session bean changes them.
        bean = op.getEjbComponent();

        ejbName = bean.getName();

        if (!(bean instanceof EjbSessionComponent)) {
            return;
        }

        EjbSessionComponent sessionBean = (EjbSessionComponent)bean;

        // Attributes are checked only when the bean's transaction type equals TX_TYPE_CONTAINER
        // and both values are non-null. Any attribute outside the six listed constants gets one
        // error naming the method.
        String transactionType = sessionBean.getTransactionType();
        String txattr = op.getTransactionAttribute();

        // Transaction attributes must be one of predefined
        if (transactionType != null &&
                txattr != null &&
                transactionType.equals(EjbSessionComponent.TX_TYPE_CONTAINER)) {
            if (!txattr.equals(EjbOperation.TX_ATTR_NOT_SUPPORTED) &&
                !txattr.equals(EjbOperation.TX_ATTR_SUPPORTS) &&
                !txattr.equals(EjbOperation.TX_ATTR_REQUIRED) &&
                !txattr.equals(EjbOperation.TX_ATTR_REQUIRES_NEW) &&
                !txattr.equals(EjbOperation.TX_ATTR_MANDATORY) &&
                !txattr.equals(EjbOperation.TX_ATTR_NEVER)) {

                addError(LogKind.WrongTransactionTypeAttribute,
                        "Bean \"" + ejbName + "\": " +
                        "Transaction attribute for method \"" + op.getName() + "\" not recognized. " +
                        "Must be one of " +
                        EjbOperation.TX_ATTR_NOT_SUPPORTED + ", " +
                        EjbOperation.TX_ATTR_SUPPORTS + ", " +
                        EjbOperation.TX_ATTR_REQUIRED + ", " +
                        EjbOperation.TX_ATTR_REQUIRES_NEW + ", " +
                        EjbOperation.TX_ATTR_MANDATORY + ", " +
                        EjbOperation.TX_ATTR_NEVER + ".",
                        bean);
            }
        }
    }

    //
    // Utilities
    //

    static Class sessionBeanClass;

    private static Class getSessionBeanClass() {
        // Loads javax.ejb.SessionBean once and caches it in the static field. If the class is
        // absent, the checked exception becomes a NoClassDefFoundError, so callers get an Error
        // rather than a silent pass.
        if (sessionBeanClass == null)
    		try {
    			sessionBeanClass = Class.forName("javax.ejb.SessionBean");
    		} catch (ClassNotFoundException e) {
    			throw new NoClassDefFoundError(e.getMessage());
    		}
        return sessionBeanClass;
    }
}
