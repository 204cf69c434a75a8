package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.metamodel.MetaOperation;
import com.obnefen.eas.security.SecurityContext;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.security.auth.Subject;

/**
 * Base of the invokers that run the operations a session home receives. Subclasses decide what an
 * invocation does (create makes a new object, other operations pass through); running one
 * operation on the invocation is done here.
 */
public abstract class d
{
    /**
     * Handles one invocation made on the home.
     */
    protected abstract void invoke(c invocationBlock);

    /**
     * Runs the operation on the invocation, under the invocation's run-as identity when it has one.
     */
    protected void invoke(MetaOperation operation, final c invocationBlock)
    {
        final Subject runAs = invocationBlock.getRunAsSubject();

        if (runAs == null) {
            operation.invoke(invocationBlock);
        } else if (System.getSecurityManager() == null) {
            SecurityContext.doAs(runAs, invocationBlock);
        } else {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    SecurityContext.doAs(runAs, invocationBlock);
                    return null;
                }
            });
        }
    }
}
