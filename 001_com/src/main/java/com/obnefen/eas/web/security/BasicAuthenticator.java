/*
 * Performs HTTP Basic authentication and reports the outcome through an Authenticator.Status. A
 * subject already stored in the session, or the absence of an auth constraint, ends the check at
 * once. Otherwise the Authorization header is decoded, split into user name and password and
 * passed to the inherited login. Success stores the subject in the session; failure or a missing
 * header sends a 401 challenge naming the realm.
 */
package com.obnefen.eas.web.security;

import com.obnefen.eas.api.comm.Authenticator;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.util.M;

import java.security.Principal;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

public class BasicAuthenticator extends AbstractAuthenticator
{
    static final Category log = Category.getInstance(BasicAuthenticator.class.getName());
    /**
     * Same session key the other authenticators use, so a subject stored by one is found by any
     * that reads it.
     */
    static final String SUBJECT_ATTRIBUTE = "OBNEFEN_AUTHENTICATION_SUBJECT";


    public Authenticator.Status authenticate (HttpServletRequest req, HttpServletResponse res, WebConApplication webapp, boolean authConstraintDefined)
    {
        Authenticator.Status status = new Authenticator.Status ();
        
        // false avoids creating a session just to look for a stored subject.
        HttpSession session = req.getSession (false);
        Subject loginSubject = null;
        if (session != null)
        {
            loginSubject = (Subject) session.getAttribute (SUBJECT_ATTRIBUTE);
        }
        status.loginSubject = loginSubject;
        
        if (log.isDebugEnabled()) log.debug ("subject from session attr.: " + loginSubject);

        /* If the protection domain doesn't specify an authentication constraint,
         * then this request is OK.
         */
        if (authConstraintDefined) status.status = 1;
    	else status.status = 2;
    	
        /* Check if there is an authentication header from a current or preceding request.
         * If not, do standard basic authentication stuff.
         */
        if (loginSubject != null || !authConstraintDefined) {
            // Leaves with status 1 and the session subject, or with status 2 when no constraint
            // applies, before any header is read.
            return status;
        }

        String authHeader = req.getHeader ("Authorization");

        String realm = webapp.getRealmName();
        if (authHeader != null)
        {
        	Subject subject = authenticate (req, res, authHeader);
        	if (subject != null) {
	            java.util.Iterator iterator = subject.getPrincipals ().iterator ();
	            Principal userPrincipal = (Principal) iterator.next ();
	
	            HttpSession httpSession = req.getSession (true);
	            // Creates the session if needed, so later requests are satisfied from the stored
	            // subject without sending credentials again.
	            httpSession.setAttribute (SUBJECT_ATTRIBUTE , subject);
	            
		    status.loginSubject = subject;
	            status.status = 1;
	            return status;
            }
        }

        if (realm == null)
        {
            // Fallback when the application names no realm, e.g. host example.org on port 8080
            // gives realm "example.org:8080".
            realm = req.getServerName() + ":" + req.getServerPort();    
        }

        res.setHeader ("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
        res.setStatus (401);
        status.loginSubject = null;
        status.status = 0;
        
        return status;
    }

    
    private Subject authenticate (HttpServletRequest req, HttpServletResponse res, String authHeader)
    {
        // The prefix match is case-sensitive; any other scheme yields null and so a fresh
        // challenge.
        if (!authHeader.startsWith ("Basic ")) return null;

        authHeader = authHeader.substring ("Basic ".length ()).trim ();
        byte[] credentials = M.decode(authHeader.getBytes());
        String namePassword = new String (credentials);

        // Splits at the first colon only, so "u1:a:b" gives user "u1" and password "a:b"; without
        // a colon null is returned.
        int index = namePassword.indexOf (':');
        if (index < 0) return null;

        String userName = namePassword.substring (0, index).trim ();
        String password = namePassword.substring (index + 1).trim ();
        
        Subject subject = null;
		try {
			subject = login(userName, password);
		} catch (LoginException e) {
			if (log.isDebugEnabled()) log.debug("Login failed", e);
			handleLoginException (req, res, e);
		}
		
		return subject;
    }

    
    public String getAuthType ()
    {
    	return "BASIC";
    }
}
