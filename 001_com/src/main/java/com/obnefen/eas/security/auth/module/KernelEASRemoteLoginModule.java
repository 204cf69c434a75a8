package com.obnefen.eas.security.auth.module;

import com.obnefen.eas.api.service.c;
import com.obnefen.eas.security.DefaultEASPrincipal;
import com.obnefen.eas.security.EASHashedPasswordCredential;
import com.obnefen.eas.security.EASPasswordCredential;
import com.obnefen.eas.util.Util;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.log4j.Category;

/**
 * A JAAS login module that uses the EAS authentication service for
 * authentication. In essence this module is very simple as authentication
 * is delegated to the EAS authentication service. Once a user has succesfully authenticated
 * this login module simply add a EASPrincipal instance to the Subject
 * that was used to login.
 */
public class KernelEASRemoteLoginModule implements LoginModule
{
    private static final Category log = Category.getInstance(
                KernelEASRemoteLoginModule.class);
 
    /* provided by the initialize method */

    // the authentication Subject
    private Subject subject;
    // used to ask users for username and password
    private CallbackHandler callbackHandler;
    // in this implementation we don't need to share things between modules
    private @SuppressWarnings("unused") Map sharedState;
    // configuration options; this includes debug, realm, auth_service
    private @SuppressWarnings("unused") Map options;

    /* per configuration, set in the initialize method */
    private boolean debug = false;

    /* during the authentication process */

    private boolean succeeded = false;
    /**
     * This separates the two abort cases: login succeeded but commit never ran, or this module
     * committed and another module's commit failed.
     */
    private boolean commitSucceeded = false;
    private String username;
    private String password;
    private String hashedPassword;
    
    /* set during the commit process */
    
    private Principal userPrincipal;

    /**
     *  The name of the authentication realm in which a EAS user belongs.
     *  This value is read from the module options (see the realm entry
     *  below).
     *
     * <code>
     *   com.obnefen.eas.security.auth.module.KernelEASRemoteLoginModule required
     *   debug="true"
     *   realm="LocalAuthenticationService-testService"
     *   auth_service="testService"
     *   </code>
     */
    private String realmName;

    private String authServiceJndiName;
    private c authService;
       
    /**
     * Initializes the module without state from other modules.
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options)
    {
        // remember the input arguments for later
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;

        // check to see if debugging has been turned on
        debug = "true".equalsIgnoreCase((String)options.get("debug"));

        // get the name of the realm
        realmName = (String)options.get("realm");
        
        // A fixed JNDI name is used when the module options have no auth_service entry.
        authServiceJndiName = (String)options.get("auth_service"); 
        if (authServiceJndiName == null)
        {
        	authServiceJndiName = "obnefen.security.AuthenticationService";
        }

        // The interface's initialize cannot throw LoginException. Any failure while building the
        // context or the service is therefore rethrown as IllegalArgumentException, keeping only
        // its text.
        try 
        {
        	Properties props = new Properties();
			props.put(Context.INITIAL_CONTEXT_FACTORY,"com.obnefen.eas.naming.DefaultInitialContextFactory");
			props.put(Context.PROVIDER_URL, Util.getNamingServiceProviderURL());
	        // The context object itself is not kept.
	        new InitialContext(props);
	        
	        authService = new a(authServiceJndiName);
		} 
        catch (Exception e) 
		{
        	throw new IllegalArgumentException("Initialization error: "+e);
		} 
        
        if (log.isDebugEnabled()) {
            log.debug("Using eas realm: " + realmName);
        }
    }
    

    /**
     * Authenticates a user from the specified callback handler using the 
     * EAS authentication service.
     */
    public boolean login() throws LoginException
    {
        // prompt the user for a username and password
    	if (callbackHandler == null) {
            // Without a handler there is no way to obtain credentials, so login fails before any
            // callback is built.
            throw new LoginException("Error: no CallbackHandler available to garner authentication information from the user");
        }
    	Callback[] callbacks = new Callback[2];
    	callbacks[0] = new NameCallback("EAS username: ");
    	callbacks[1] = new PasswordCallback("EAS password: ", false);
   
    	try {
            callbackHandler.handle(callbacks);
            this.username = ((NameCallback)callbacks[0]).getName();
            char[] tmpPassword = ((PasswordCallback)callbacks[1]).getPassword();
            // A handler may leave the password unset. Passing a null array to new String would
            // throw, so an empty array stands in.
            if (tmpPassword == null) {
                tmpPassword = new char[0];
            }
            // The password is kept as a String for commit because the callback's own copy is
            // cleared on the next line.
            this.password = new String(tmpPassword);
            ((PasswordCallback)callbacks[1]).clearPassword();
    	
    	} 
    	catch (IOException ioe) {
    		throw new LoginException(ioe.toString());
    	} 
    	catch (UnsupportedCallbackException uce) {
    		throw new LoginException("Error: " + uce.getCallback().toString() +
                    " not available to garner authentication information " +
                    "from the user");
    	}

        // print debugging information
        if (log.isDebugEnabled()) {
            log.debug("user entered username: " +
                                        this.username);
        }
    	
        // authenticate the user through the EAS service.
        
        boolean authenticationSucceded = false;
        try
        {
        	// A LoginException from the service passes through unchanged. A RemoteException is
        	// wrapped with its cause kept. Any other exception keeps only its message text.
        	authenticationSucceded = authService.authenticate(realmName, this.username, this.password);
        }
        catch(LoginException e)
        {
        	throw e;
        }
        catch (RemoteException e) {
        	LoginException e1 = new LoginException("Authentication failed: "+e);
        	e1.initCause(e);
        	throw e1;
        }
        catch (Exception e) {
			throw new LoginException("Authentication failed: "+e);
		}
        
        // A false result means the credentials were rejected, which is reported differently from a
        // service error.
        if (!authenticationSucceded)
        	throw new FailedLoginException("Failed login");
        
        this.userPrincipal = new DefaultEASPrincipal(this.username, this.realmName);
        
        if (log.isDebugEnabled())
        {
        	log.debug("authentication succeeded");
        }

        // succeeded is set only after the principal exists, and commit and abort both rely on it.
        this.succeeded = true;
        return true;
    }
    
    /**
     * This method is called if the LoginContext's overall authentication 
     * succeeded (the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL 
     * LoginModules succeeded).
     */
    
    public boolean commit() throws LoginException
    {
    	// If this module's own login did not succeed, it takes no part in the overall outcome.
    	if (!succeeded) {
        	return false;
        }
        
        // add an EASPrincipal to the Subject
        if (!subject.getPrincipals().contains(userPrincipal)) {
            subject.getPrincipals().add(userPrincipal);
            subject.getPrivateCredentials().add(new EASPasswordCredential(this.password));
            subject.getPrivateCredentials().add(new EASHashedPasswordCredential(this.hashedPassword));
        }
        if (log.isDebugEnabled()) {
        	log.debug("added EASPrincipal " + userPrincipal + " to Subject");
        }

        // in any case, clean out state
        clearState();

        // Local state has already been cleared. From here on the Subject, not this module, holds
        // the password credential.
        commitSucceeded = true;
        return true;
    }

    /**
     * This method is called if the LoginContext's overall authentication failed.
     * (the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL LoginModules
     * did not succeed).
     */
    public boolean abort() throws LoginException
    {
    	if (!succeeded) {
    		// Nothing from this module reached the Subject, so there is nothing to undo.
    		return false;
    	} 
    	else if (succeeded && !commitSucceeded) {
    		// login succeeded but overall authentication failed
    		succeeded = false;
    		// Commit never ran, so the Subject is untouched and only local state needs clearing.
    		clearState();
    	} 
    	else {
    		// overall authentication succeeded and commit succeeded,
    		// but someone else's commit failed
    		logout();
    	}
    	return true;
    }

    /**
     * Clear out any state information from an authentication attempt.
     */

    private void clearState() 
    {
    	username = null;
    	password = null;
    	userPrincipal = null;
    }

    /**
     * Logs a user out by removing any EASPrincipal and
     * EASPasswordCredential instances from this Subject.
     */
 
    public boolean logout() throws LoginException
    {
        // remove logged in subject
        Set principals = subject.getPrincipals(com.obnefen.eas.security.EASPrincipal.class);
        // This removes every EASPrincipal in the Subject, not just the one this module added.
        subject.getPrincipals().removeAll(principals);

        // remove credentials
        Set passwordCredentials = 
            subject.getPrivateCredentials(com.obnefen.eas.security.EASPasswordCredential.class);
        // Only credentials of type EASPasswordCredential are removed here.
        subject.getPrivateCredentials().removeAll(passwordCredentials);

        succeeded = false;
        succeeded = commitSucceeded;
        clearState();
        return true;
    }
}
