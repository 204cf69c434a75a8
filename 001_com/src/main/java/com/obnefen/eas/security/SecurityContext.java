/*
 * Tracks the caller identity for the current thread as a JAAS Subject and runs code under a given
 * Subject. There are two modes. When the property
 * obnefen.security.save_identity_in_access_control_context is "true" (read once at class load) or
 * com.obnefen.util.f.isRunningAsClientContainer() returns true, identity lives in the access
 * control context through Subject.doAs. Otherwise each thread has its own LinkedList stack, which
 * doAs pushes onto and pops, and getSubject reads its head. login and delegate build Subjects,
 * getAuthenticationInfo flattens the current one into an authentication record, and
 * isSubjectInRole checks a Subject against a role. The authenticated-subject slot is a separate
 * per-thread value that getSubject never reads.
 */
package com.obnefen.eas.security;

import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.service.SecurityService;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.LinkedList;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Category;

/**
 * This class maintains information about the security state associated
 * with the active thread.
 */
public class SecurityContext {

    private final static Category log = Category.getInstance(SecurityContext.class.getName());

    /**
     * Any value other than a case-insensitive "true", including an unset property, selects the
     * per-thread stack mode, unless the client-container check says otherwise.
     */
    public static final boolean saveIdentityInAccessControlContext =
            "true".equalsIgnoreCase(System.getProperty("obnefen.security.save_identity_in_access_control_context", "false"));

    private static ThreadLocal authSubjectTL;
    /**
     * Each thread lazily gets its own LinkedList via getSubjectStack, and the head is the subject
     * of the innermost active doAs.
     */
    private static ThreadLocal subjectStack;
    
    static {
        authSubjectTL = new ThreadLocal();
        subjectStack = new ThreadLocal();
    }


    /**
     *  Login to a given security realm and return a Subject.
     */
    public static Subject login(final String username, final String realmName, final String password,
                                boolean anonymous) throws LoginException {

        if (log.isDebugEnabled()) {
            // The password is never written, even at debug level; only a mask appears.
            log.debug("login(\"" + username + "\", \"" + realmName + "\", \"****\"");
            log.debug("java.security.auth.login.config" + System.getProperty("java.security.auth.login.config"));
        }

        Subject subject;
        LoginContext loginContext;

        if (anonymous) { // Anonymous login
            subject = new Subject();
            subject.getPrincipals().add(b.getSingletonPrincipal());
        } else // Name and password provided.
        {
            subject = new Subject();

            // The realm is not passed to JAAS separately but travels inside the login name, so
            // user "u" in realm "r" is presented to the login modules as "u@r".
            final String principalName = username + "@" + realmName;

            // The "EASSERVER" entry of the JAAS login configuration decides which modules run.
            // They populate the Subject passed here, which is returned after login succeeds.
            loginContext = new LoginContext("EASSERVER", subject, new CallbackHandler() {
                String name = principalName;
                String passwd = password;

                public void handle(Callback[] callbacks) throws UnsupportedCallbackException {

                    for (int i = 0; i < callbacks.length; i++) {

                        if (callbacks[i] instanceof TextOutputCallback) {

                            TextOutputCallback textOutput = (TextOutputCallback)callbacks[i];
                            // Text messages from login modules go to the log at the matching
                            // level, and an unknown message type aborts the login with
                            // UnsupportedCallbackException.
                            switch (textOutput.getMessageType()) {
                                case TextOutputCallback.INFORMATION:
                                    log.info(textOutput.getMessage());
                                    break;
                                case TextOutputCallback.WARNING:
                                    log.warn(textOutput.getMessage());
                                    break;
                                case TextOutputCallback.ERROR:
                                    log.error(textOutput.getMessage());
                                    break;
                                default:
                                    throw new UnsupportedCallbackException(callbacks[i], "Unsupported message type: " + textOutput.getMessageType());
                            }
                        } else if (callbacks[i] instanceof NameCallback) {
                            NameCallback nameCallback = (NameCallback)callbacks[i];
                            nameCallback.setName(name);
                        } else if (callbacks[i] instanceof PasswordCallback) {
                            PasswordCallback passwordCallback = (PasswordCallback)callbacks[i];
                            passwordCallback.setPassword(passwd.toCharArray());
                        } else { // unrecognized callback
                            // Any callback type other than text, name and password also aborts the
                            // login.
                            throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
                        }
                    }
                }
            });

            // A failed login throws LoginException out of this method, so a partially populated
            // Subject is never returned.
            loginContext.login();
        }
        return subject;
    }

    public static Subject delegate(String delegatedCallerName, String realmName) {

        return delegate(delegatedCallerName, EASRealmRegistry.getRealm(realmName));
    }

    public static Subject delegate(String delegatedCallerName, SecurityService realm) {

        Subject subject = new Subject();

        if (log.isDebugEnabled()) {
            log.debug("Using propagated/run-as caller \"" + delegatedCallerName + "\"" + " in realm \"" + realm.getName() + "\"");
        }

        Principal principal;
        principal = realm.getUserPrincipal(delegatedCallerName);

        // An unknown caller is logged but not rejected: the method still returns a Subject, one
        // with no principals.
        if (principal == null) {
            log.error("Propagated/run-as caller \"" + delegatedCallerName + "\"" + " does not exist in realm \"" + realm.getName() + "\"");

        } else {
            subject.getPrincipals().add(principal);
        }

        return subject;
    }

    public static void clear() {
        SecurityContext.setAuthenticatedSubject(null);

    }

    public static void setAuthenticatedSubject(Subject authenticatedSubject) {
        authSubjectTL.set(authenticatedSubject);
    }

    public static Subject getAuthenticatedSubject() {
        return (Subject)authSubjectTL.get();

    }

    /**
     *  Manufactures an a_2 instance based on the subject associated
     *  with the current thread.
     */
    public static a_2 getAuthenticationInfo() {

        a_2 authenticationInfo;

        authenticationInfo = new d();

        Subject subject = getSubject();

        if (log.isDebugEnabled()) {
            log.debug("Subject for request: " + subject);
        }

        if (subject == null) { // No subject set.  Assume that the caller is anonymous.
            authenticationInfo.setAnonymous(true);
            return authenticationInfo;
        }
        // Discover whether this subject is anonymous.
        if (!subject.getPrincipals(b.class).isEmpty()) {
            // The anonymous flag set here can be cleared again below. A Subject that also carries
            // an X500Principal or an EASPrincipal ends up non-anonymous, so the later checks win.
            authenticationInfo.setAnonymous(true);
        }

        // Store X500 Principal if one is attached to the Subject
        Set x500Principals =
                subject.getPrincipals(X500Principal.class);
        if (x500Principals.size() != 0) {
            // Only the first element of the set is taken, so a Subject with several X500
            // principals contributes just one of them.
            authenticationInfo.setX500Principal((X500Principal)x500Principals.iterator().next());
            authenticationInfo.setAnonymous(false);
        }
        // Store the logon name and realm
        Set easPrincipals =
                subject.getPrincipals(EASPrincipal.class);
        if (easPrincipals.size() == 0) {
            log.debug("principal count = 0");
        } else {
            EASPrincipal easPrincipal = (EASPrincipal)easPrincipals.iterator().next();

            // The name and realm come from the same EASPrincipal, so they always describe one
            // identity.
            authenticationInfo.setPrincipalName(easPrincipal.getName());
            authenticationInfo.setRealm(easPrincipal.getRealmName());
            authenticationInfo.setAnonymous(false);
        }
        // retrieve password credential
        Set easCredentials =
                subject.getPrivateCredentials(EASPasswordCredential.class);
        if (easCredentials.size() == 0) {
            log.debug("no EAS password credential");
        } else {
            EASPasswordCredential easCredential =
                    (EASPasswordCredential)easCredentials.iterator().next();

            // The password is read from the Subject's private credentials, not its public ones.
            authenticationInfo.setPassword(easCredential.getPassword());
        }

        authenticationInfo.setSubject(subject);
        return authenticationInfo;
    }

    private static LinkedList getSubjectStack() {

        LinkedList stack = (LinkedList)subjectStack.get();
        // The stack is created on first use per thread and kept in the ThreadLocal, so later calls
        // on the same thread share one stack.
        if (stack == null) {
            stack = new LinkedList();
            subjectStack.set(stack);
        }
        return stack;
    }

    public static Subject getSubject() {

        Subject subject;

        if (saveIdentityInAccessControlContext || com.obnefen.util.f.isRunningAsClientContainer()) {

            if (System.getSecurityManager() == null) {
                // Without a security manager the lookup runs directly, because no permission check
                // can fail.
                return Subject.getSubject(AccessController.getContext());
            }

            // The context is captured before doPrivileged so that the Subject returned is the
            // caller's, not that of the privileged block. doPrivileged lets this class's own
            // permissions cover the permission check in Subject.getSubject.
            final AccessControlContext ctx = AccessController.getContext();

            return (Subject)AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return Subject.getSubject(ctx);
                }
            });

        } else {
            LinkedList stack = getSubjectStack();

            // An empty stack, meaning no doAs is active on this thread, yields null, which
            // getAuthenticationInfo treats as anonymous.
            if (stack.size() == 0) {
                subject = null;
            } else {
                subject = (Subject)stack.getFirst();
            }
        }

        return subject;
    }

    public static boolean isSubjectInRole(SecurityService securityService, javax.security.auth.Subject subject, SecurityRole role) {

        String[] principalNames = role.getPrincipalNames();

        // Each role principal name is tried in order and the first match returns true, so a role
        // with no principal names always yields false.
        for (int i = 0; i < principalNames.length; i++) {
            //compare active set with group membership
            if (securityService.isMember(principalNames[i], subject)) {
                return true;
            } else { //compare active set to passed in role list

                // If the security service reports no membership, the name is compared with
                // getName() of every principal in the Subject. For example, role names {"admin"}
                // match a Subject holding a principal named "admin" even when isMember returns
                // false.
                Principal[] activeSet = new Principal[subject.getPrincipals().size()];
                subject.getPrincipals().toArray(activeSet);

                for (int j = 0; j < activeSet.length; j++) {
                    if (log.isDebugEnabled()) {
                        log.debug("Comparing " + principalNames[i] + " to " + activeSet[j].getName());
                    }
                    if (principalNames[i].equals(activeSet[j].getName())) {
                        if (log.isDebugEnabled()) {
                            log.debug("role " + role.getName() + " is in subjects principal set");
                        }
                        return true;
                    }
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug(subject + " is not in role " + role);
        }
        return false;
    }

    /**
     *  Executes the specified PrivilegedAction as the given subject.
     */
    public static void doAs(Subject subject, PrivilegedAction action) {

        if (saveIdentityInAccessControlContext || com.obnefen.util.f.isRunningAsClientContainer()) {
            Subject.doAs(subject, action);
        } else {
            // Nested calls stack up: inside doAs(A), a doAs(B) makes getSubject return B, and once
            // it finishes getSubject returns A again.
            LinkedList stack = getSubjectStack();

            try {
                stack.addFirst(subject);
                action.run();
            } finally {
                // Popping in finally restores the previous subject even when the action throws.
                stack.removeFirst();
            }
        }
    }

    public static void doAs(Subject subject, PrivilegedExceptionAction action) throws Exception {

        if (saveIdentityInAccessControlContext || com.obnefen.util.f.isRunningAsClientContainer()) {
            // In this mode Subject.doAs wraps a checked exception from the action in
            // PrivilegedActionException, whereas the stack mode below lets it propagate unchanged.
            Subject.doAs(subject, action);
        } else {
            LinkedList stack = getSubjectStack();

            try {
                stack.addFirst(subject);
                action.run();
            } finally {
                stack.removeFirst();
            }
        }
    }
}
