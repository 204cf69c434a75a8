/*
 * Checks the deployment settings and implementation class of a message-driven bean and reports
 * each rule it breaks as a warning or error through the inherited addWarning and addError, tagged
 * with a LogKind. verifyTransactionTypeSettings and verifyContainerTransaction each begin by
 * storing the component and its name in the shared bean and ejbName fields, which the message
 * builders then read. verifyImplClass reads bean, ejbName and implClass without setting them, so
 * they must already hold the bean being checked when it is called. The interface checks are empty
 * overrides, because a message-driven bean has no home, remote or local interfaces.
 */
package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbMessageDrivenComponent;
import com.obnefen.eas.api.metamodel.EjbOperation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Verifier for message-driven beans; its checks add to a log rather than throwing, so one run can
 * report several problems for the same bean.
 */
public class MessageDrivenBeanVerifier extends BeanVerifier
{
    /**
     * Caches the javax.ejb.MessageDrivenBean class after its first lookup, shared by every
     * instance of this verifier.
     */
    static Class messageDrivenBeanClass;


    /**
     * Sets bean and ejbName for later messages, then checks the transaction type and, for
     * bean-managed transactions only, the acknowledge mode.
     */
    public void verifyTransactionTypeSettings(EjbComponent ejbComponent)
    {
        bean = ejbComponent;
        ejbName = bean.getName();

        EjbMessageDrivenComponent ejbMessageDriven
            = (EjbMessageDrivenComponent) ejbComponent;

        String txType = ejbMessageDriven.getTransactionType();
        // With no transaction type declared there is nothing to check, and the equals calls below
        // would fail on null.
        if (txType == null)
        {
            return;
        }

        // An unknown type is only a warning, so the method goes on; such a type matches neither
        // constant and skips the acknowledge check below.
        if (!txType.equals(EjbMessageDrivenComponent.TX_TYPE_BEAN)
            && !txType.equals(
                EjbMessageDrivenComponent.TX_TYPE_CONTAINER))
        {
            addWarning(
                LogKind.UnknownTransactionType,

                new StringBuffer("Bean \"")
                    .append(ejbName)
                    .append("\": ")
                    .append("Transaction type must be either \"")
                    .append(EjbMessageDrivenComponent.TX_TYPE_BEAN)
                    .append("\" or \"")
                    .append(EjbMessageDrivenComponent.TX_TYPE_CONTAINER)
                    .append("\".")
                    .toString(),

                ejbComponent);
        }

        // Only bean-managed transactions need an acknowledge mode; container-managed ones leave it
        // to the container.
        if (txType.equals(EjbMessageDrivenComponent.TX_TYPE_BEAN))
        {
            String acknowledgeMode = ejbMessageDriven.getAcknowledgeMode();
            // The mode must match one of the two strings exactly, so "auto-acknowledge" in lower
            // case is reported as an error.
            if (!acknowledgeMode.equals("Auto-acknowledge")
                && !acknowledgeMode.equals("Dups-ok-acknowledge"))
            {
                addError(
                    LogKind.UnknownMessageDrivenAcknowledge,

                    new StringBuffer("Bean \"")
                        .append(ejbName)
                        .append("\": ")
                        .append(
                            "Using bean managed transaction acknowledge mode ")
                        .append("must be either \"")
                        .append("Auto-acknowledge")
                        .append("\" or \"")
                        .append("Dups-ok-acknowledge")
                        .append("\".")
                        .toString(),

                    bean);
            }
        }
    }


    protected void verifyInterfaces()
    {
        // Nothing to do for message-driven.
    }


    protected void verifyHomeInterface()
    {
        // Nothing to do for message-driven.
    }


    protected void verifyRemoteInterface()
    {
        // Nothing to do for message-driven.
    }


    protected void verifyLocalInterface()
    {
        // Nothing to do for message-driven.
    }


    protected void verifyLocalHomeInterface()
    {
        // Nothing to do for message-driven.
    }


    /**
     * Checks the impl class against the message-driven rules in turn: it must implement
     * MessageDrivenBean, be public and not abstract, have a suitable constructor, not define
     * finalize, define a correct ejbCreate and provide each method of the messaging type.
     */
    public void verifyImplClass()
    {
        EjbMessageDrivenComponent messageDriven
            = (EjbMessageDrivenComponent) bean;

        // The bean is not sent to addError here, and the error is reported against the bean field
        // rather than the local messageDriven.
        if (implClass == null)
        {
            addError(
                LogKind.NoImplClass,
                new StringBuffer("Bean \"")
                    .append(ejbName)
                    .append("\": No impl. class specified.").toString(),
                bean);

            // Return before we get NullPointerException
            return;
        }

        /*
         * The impl class must implement the MessageDrivenBean interface
         */
        if (messageDrivenBeanClass == null)
        {
            // Loaded by name at run time, so this class can be loaded without the EJB API present;
            // the lookup only happens the first time a class is checked.
            try
            {
                messageDrivenBeanClass
                    = Class.forName("javax.ejb.MessageDrivenBean");
            }
            catch (ClassNotFoundException e)
            {
                // A missing EJB API is turned into an Error rather than a log entry, so it stops
                // the whole verification.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // True when implClass is MessageDrivenBean itself or any class that implements it directly
        // or through a superclass.
        if (!messageDrivenBeanClass.isAssignableFrom(implClass))
        {
            addError(
                LogKind.NotMessageDrivenBean,
                new StringBuffer("Bean \"")
                    .append(ejbName)
                    .append("\": Impl class (")
                    .append(implClass.getName())
                    .append(") must implement ")
                    .append("javax.ejb.MessageDrivenBean.").toString(),
                bean);
        }

        /*
         * The class must be public
         */
        int modifiers = implClass.getModifiers();
        // The public and abstract checks are independent, so a class that is both non-public and
        // abstract gets two errors.
        if (!Modifier.isPublic(modifiers))
        {
            addError(
                LogKind.ImplClassNotPublic,
                new StringBuffer("Bean \"")
                    .append(ejbName)
                    .append("\": Impl class (")
                    .append(implClass.getName())
                    .append(") must be public.").toString(),
                bean);
        }

        /*
         * It must not be abstract
         */
        if (Modifier.isAbstract(modifiers))
        {
            addError(
                LogKind.ImplClassAbstract,
                 new StringBuffer("Bean \"")
                    .append(ejbName)
                    .append("\": Impl class (")
                    .append(implClass.getName())
                    .append(") must not be abstract.").toString(),
                bean);
        }

        /*
         * It must have a public no-arg constructor. It must not define
         * the finalize-method
         */
        Constructor[] cs = implClass.getConstructors();
        if (cs.length != 0)
        {
            boolean noArgFound = true;
            for (int i = 0; i < cs.length; i++)
            {
                Constructor c = cs[i];
                if (!Modifier.isPublic(c.getModifiers()))
                {
                    noArgFound = false;
                }
                if (c.getParameterTypes().length > 0)
                {
                    noArgFound = false;
                }
            }

            if (!noArgFound)
            {
                addError(
                    LogKind.ImplClassNoSuitableConstructor,
                    new StringBuffer("Bean \"")
                        .append(ejbName)
                        .append("\": Impl class (")
                        .append(implClass.getName())
                        .append(") must define a public no.arg constructor.")
                        .toString(),
                    bean);
            }
        }
        else
        {
            // getConstructors returns only public constructors, so an empty array means the class
            // has no public constructor at all.
            addError(
                LogKind.ImplClassNoSuitableConstructor,
                new StringBuffer("Bean \"")
                    .append(ejbName)
                    .append("\": Impl class (")
                    .append(implClass.getName())
                    .append(") must define a public no-arg constructor.")
                    .toString(),
                bean);
        }    

        // Every method the messaging type declares or inherits publicly must be matched by a
        // method of the impl class.
        Method[] messagingMethods = messageDriven
            .getMessagingType()
            .getMethods();

        // Parallel to messagingMethods: entry j becomes true once some impl method matches
        // messagingMethods[j].
        boolean[] messagingChecklist = new boolean[messagingMethods.length];
        boolean foundejbCreate = false;

        // getMethods returns public methods only, including inherited ones, so a suitable method
        // from a superclass counts.
        Method[] methods = implClass.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            // Any public method named finalize is flagged whatever its parameters; the protected
            // Object.finalize is not public and so never appears here.
            if (methods[i].getName().equals("finalize"))
            {
                addError(
                    LogKind.ImplClassNotFinalize,
                    new StringBuffer("Bean \"")
                        .append(ejbName)
                        .append("\": Impl class (")
                        .append(implClass.getName())
                        .append(") must not define finalize().")
                        .toString(),
                    bean);
            }
            if (methods[i].getName().equals("ejbCreate"))
            {
                int ejbCreateModifiers = methods[i].getModifiers();

                // Only the exact form public void ejbCreate() with no parameters, not final and
                // not static, counts; other overloads named ejbCreate are ignored without a
                // message.
                if (Modifier.isPublic(ejbCreateModifiers)
                    && !Modifier.isFinal(ejbCreateModifiers)
                    && !Modifier.isStatic(ejbCreateModifiers)
                    && methods[i].getReturnType().getName().equals("void")
                    && methods[i].getParameterTypes().length == 0)
                {
                    // Signature is correct
                    foundejbCreate = true;

                    // A throws clause still counts as a valid ejbCreate and only adds a warning.
                    if (methods[i].getExceptionTypes().length > 0)
                    {
                        addWarning(
                            LogKind.MessageDrivenCreateExteption,
                            new StringBuffer("Bean \"")
                                .append(ejbName)
                                .append("\": public void ejbCreate() should ")
                                .append("not define a throws clause.")
                                .toString(),
                            bean);
                    }
                }
            }

            // Check for the messaging type's methods
            Method method = methods[i];
            // For example, with a messaging type whose only method is onMessage(Message), an impl
            // method public void onMessage(Message) ticks entry 0.
            for (int j = 0; j < messagingMethods.length; j++)
            {
                if (same(method, messagingMethods[j]))
                {
                    messagingChecklist[j] = true;
                    // Stops at the first match, so one impl method ticks at most one checklist
                    // entry.
                    break;
                }
            }
        }

        /*
         * There must be an ejbCreate-method with signature
         *     public void ejbCreate()
         */
        if (!foundejbCreate)
        {
            // Also reported when ejbCreate exists but only with the wrong signature, since
            // foundejbCreate is set only for the exact form.
            addError(
                LogKind.MessageDrivenNoEJBCreate,
                new StringBuffer("Bean \"")
                    .append(ejbName)
                    .append("\" must define a public void ejbCreate().")
                    .toString(),
                bean);
        }

        // Each unticked entry yields its own error, and the message names the missing method
        // through Method.toString.
        for (int i = 0; i < messagingChecklist.length; i++)
        {
            if (!messagingChecklist[i])
            {
                addError(
                    LogKind.MessageDrivenNoOnMessage,
                    new StringBuffer("Bean \"")
                        .append(ejbName)
                        .append("\" must define ")
                        .append(messagingMethods[i])
                        .append(".").toString(),
                    bean);
            }
        }
    }


    /**
     * Treats method1 as a match for method2 when the names and parameter counts agree, each
     * parameter of method1 accepts the matching parameter of method2, method1 is public and not
     * static, and both return the same type.
     */
    private boolean same(Method method1, Method method2)
    {
        // Test method name
        if (!method1.getName().equals(method2.getName()))
        {
            return false;
        }

        // Test parameter types
        Class[] p1s = method1.getParameterTypes();
        Class[] p2s = method2.getParameterTypes();
        if (p1s.length != p2s.length)
        {
            return false;
        }
        for (int i = 0; i < p1s.length; i++)
        {
            // The check is one-way: a method1 parameter of type Object matches a method2 parameter
            // of type String, but not the reverse.
            if (!p1s[i].isAssignableFrom(p2s[i]))
            {
                return false;
            }
        }

        // Public and non static
        if (!Modifier.isPublic(method1.getModifiers()))
        {
            return false;
        }

        if (Modifier.isStatic(method1.getModifiers()))
        {
            return false;
        }

        // Return types must be the same class; a subtype return type does not count.
        if (!method1.getReturnType().equals(method2.getReturnType()))
        {
            return false;
        }

        return true;
    }


    /**
     * Checks the transaction attribute of one operation; operations of other kinds of bean are
     * skipped after bean and ejbName are set.
     */
    public void verifyContainerTransaction(EjbOperation ejbOperation)
    {
        bean = ejbOperation.getEjbComponent();
        ejbName = bean.getName();

        if (!(bean instanceof EjbMessageDrivenComponent))
        {
            // We return here (so we avoid ClassCastException in next statement)
            return;
        }

        EjbMessageDrivenComponent messageDriven
            = (EjbMessageDrivenComponent) bean;

        String txType = messageDriven.getTransactionType();
        String containerTransTxAttr = ejbOperation.getTransactionAttribute();

        // With either value missing there is nothing to compare, so no message is logged.
        if (txType == null || containerTransTxAttr == null)
        {
            return;
        }

        // Only container-managed beans are checked; for bean-managed or unknown types any
        // attribute passes without a message.
        if (txType.equals(EjbMessageDrivenComponent.TX_TYPE_CONTAINER))
        {
            // The attribute must equal one of the six constants exactly; anything else yields one
            // error that lists all six.
            if (!containerTransTxAttr.equals(EjbOperation.TX_ATTR_NOT_SUPPORTED)
                && !containerTransTxAttr.equals(EjbOperation.TX_ATTR_SUPPORTS)
                && !containerTransTxAttr.equals(EjbOperation.TX_ATTR_REQUIRED)
                && !containerTransTxAttr.equals(
                    EjbOperation.TX_ATTR_REQUIRES_NEW)
                && !containerTransTxAttr.equals(
                    EjbOperation.TX_ATTR_MANDATORY)
                && !containerTransTxAttr.equals(EjbOperation.TX_ATTR_NEVER))
            {
                addError(
                    LogKind.WrongTransactionTypeAttribute,

                    new StringBuffer("Baen \"")
                        .append(ejbName)
                        .append("\": ")
                        .append("Transaction attribute for method \"")
                        .append(ejbOperation.getName())
                        .append("\" not recognized. ")
                        .append("Must be one of ")
                        .append(EjbOperation.TX_ATTR_NOT_SUPPORTED)
                        .append(", ")
                        .append(EjbOperation.TX_ATTR_SUPPORTS)
                        .append(", ")
                        .append(EjbOperation.TX_ATTR_REQUIRED)
                        .append(", ")
                        .append(EjbOperation.TX_ATTR_REQUIRES_NEW)
                        .append(", ")
                        .append(EjbOperation.TX_ATTR_MANDATORY)
                        .append(", ")
                        .append(EjbOperation.TX_ATTR_NEVER)
                        .append(".").toString(),

                    bean);
            }
        }
    }
}
