/*
 * Security facet that, before each invocation, chooses the subject the call is checked against,
 * sets the run-as subject the operation executes under, and rejects the call when that subject
 * holds none of the operation's roles. The subject comes from the SecurityContext's authenticated
 * subject, then its current subject, then a guest login made on the first anonymous call;
 * afterInvocation does nothing.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.security.SecurityContext;

import java.rmi.AccessException;

import javax.ejb.AccessLocalException;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Category;

public class DefaultSecurityFacet implements com.obnefen.eas.ejb.api.k { 
static {
					log = Category.getInstance(DefaultSecurityFacet.class.getName());
				}

  public void beforeInvocation(com.obnefen.eas.ejb.api.c invocation) {
  beforeInvocation0(invocation);
}

  public void beforeInvocation0(com.obnefen.eas.ejb.api.c invocation) {

    Subject realCallerSubject = null;
    // caller subject
    Subject authenticatedSubject = SecurityContext.getAuthenticatedSubject();
    boolean wasAuthenticationDelegated = false;
    // Falling back to getSubject marks authentication as delegated. In that case the caller
    // identity becomes the run-as subject only when saveIdentityInAccessControlContext is set.
    if(authenticatedSubject == null) {
      authenticatedSubject = SecurityContext.getSubject();
      wasAuthenticationDelegated = true;
    }
    if(authenticatedSubject == null) {
      if (log.isDebugEnabled())
      log.debug("Doing anonymous call");
      // Guest login is done once, under a lock. If it fails, guestSubject stays null, the call
      // proceeds with a null subject, and the next anonymous call tries again.
      if (guestSubject == null) {
        synchronized(this) {
          if (guestSubject == null) {
            try {
              guestSubject = SecurityContext.login("guest",
                  "default", "guest", true);
            }
            catch (LoginException le) {
            	log.error("cannot login using guest account", le);
            }
          }
        }
      }
      authenticatedSubject = guestSubject;
    } else {
    	SecurityContext.setAuthenticatedSubject(null);
    }
    invocation.setAuthenticatedSubject(authenticatedSubject);

    String runAsPrincipalName = invocation.getEjbComponent().getRunAsPrincipalName();
    // A run-as principal replaces the caller identity for execution only; the role checks below
    // still use the authenticated subject.
    if(runAsPrincipalName != null) {
        realCallerSubject = SecurityContext.
          delegate(runAsPrincipalName,
              invocation.getMOP().
              getSecurityService());
    } else {
      if (!(wasAuthenticationDelegated) || SecurityContext.saveIdentityInAccessControlContext)
        realCallerSubject = authenticatedSubject;
    }
    invocation.setRunAsSubject(realCallerSubject);

    EjbOperation ejbOp = invocation.getEjbOperation();
    if(ejbOp.isUnchecked()) {
      return;
    } else {
      SecurityRole[] roles = ejbOp.getSecurityRoles();
      // An operation with an empty role list admits every caller, guest included.
      if(roles.length == 0) {
        if (log.isDebugEnabled()) {
        	log.debug("No security role specified for operation " +
            ejbOp.getSelector() + " - running as unchecked");
        }
        // This operation is treated as an unchecked operation
        return;
      }
      for(int i = 0; i < roles.length; i++) {
        if(invocation.
            isSubjectInRole(authenticatedSubject, (com.obnefen.eas.ejb.metamodel.b)roles[i])) {
          return;
        }
      }
    }
    // The caller is in none of the operation's security roles; the
    // exception type depends on whether the operation is invoked remotely
    // or locally.
    if(invocation.isRemoteInvocation()) {
      invocation.setSystemException(
    		  new AccessException("Unauthorized operation " +
              invocation.getEjbOperation())
          );
    } else {
      invocation.setSystemException(
          new AccessLocalException("Unauthorized operation " +
              invocation.getEjbOperation()));
    }
  }

  public void afterInvocation(com.obnefen.eas.ejb.api.c invocation) {
  }

  private Subject guestSubject;

private static final org.apache.log4j.Category log;
}
