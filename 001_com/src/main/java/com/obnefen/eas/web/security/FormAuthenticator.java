/*
 * Implements form-based login across several requests, with the session carrying state between
 * them. A request for a protected page with no stored subject has its URI and query saved in the
 * session and is sent to the login page. The form posts to a URI ending in j_security_check, whose
 * credentials go to the inherited login. On success the subject is stored and the client is
 * redirected to the saved request; a failed login redirects to the error page.
 */
package com.obnefen.eas.web.security;

import com.obnefen.eas.api.comm.Authenticator;
import com.obnefen.eas.api.metamodel.WebConApplication;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

public class FormAuthenticator extends AbstractAuthenticator
{
    static final Category log = Category.getInstance(FormAuthenticator.class.getName());
    static final String SUBJECT_ATTRIBUTE = "OBNEFEN_AUTHENTICATION_SUBJECT";

    
    public Authenticator.Status authenticate (HttpServletRequest req, HttpServletResponse res, WebConApplication webapp, boolean authConstraintDefined)
    {
        if (log.isDebugEnabled()) log.debug ("authConstraintDefined: " + authConstraintDefined);

    	Authenticator.Status status = new Authenticator.Status ();

    	String contextPath = req.getContextPath();
    	String requestURL = req.getRequestURI();

    	Subject loginSubject = null;

    	String formErrorPage = webapp.getFormErrorPage ();

    	// Checked before the constraint test, so a login submission is processed even where no
    	// constraint is defined.
    	if (requestURL.startsWith (contextPath) && requestURL.endsWith ("j_security_check")) {
        	// Protection domain has been requested and login form submit seems in progress.

            String userName = req.getParameter ("j_username");
            String password = req.getParameter ("j_password");

            try {
				// Try to authenticate the subject
            	loginSubject = login(userName, password);
			} catch (LoginException e) {
				if (log.isDebugEnabled()) log.debug("Login failed: ", e);
				handleLoginException (req, res, e);
            	// The error page is prefixed with the context path, with a slash added if missing:
            	// context "/app" and "err.jsp" give "/app/err.jsp".
            	if (formErrorPage.startsWith ("/")) status.redirectURI = contextPath + formErrorPage;
                else status.redirectURI = contextPath + "/" + formErrorPage;
                status.loginSubject = null;
                status.status = 4;
                return status;
			}
            
            
            // Forward to stored request
            HttpSession session = req.getSession();
            if (log.isDebugEnabled()) log.debug("Saving subject in session " + session + ", attribute " + SUBJECT_ATTRIBUTE + ": " + loginSubject);
            
            session.setAttribute (SUBJECT_ATTRIBUTE, loginSubject);

            if (session.getAttribute ("j_security_check_request") != null) {
                SavedRequest savedReq = (SavedRequest) session.getAttribute ("j_security_check_request");
                // Removed once used, so a later login does not redirect to a stale page.
                session.removeAttribute ("j_security_check_request");

                if (savedReq.getQueryString () != null) {
                    // The saved URI already includes the context path, e.g. "/app/orders" with
                    // query "id=7" gives "/app/orders?id=7".
                    status.redirectURI = savedReq.getRequestURI() + "?" + savedReq.getQueryString ();
                }
                else {
                    status.redirectURI = savedReq.getRequestURI ();
                }
                status.loginSubject = loginSubject;
                status.status = 4;
                
                return status;
            }
            else {
            	status.redirectURI = "/";
                status.loginSubject = null;
                status.status = 4;

                return status;
            }
        }

        /* If the protection domain doesn't specify an authentication constraint,
         * then this request is OK.
         */
        if (!authConstraintDefined) {
        	status.status = 2;
            
        	return status;
        }

        HttpSession session = req.getSession (false);

    	if (session != null) loginSubject = (Subject) session.getAttribute (SUBJECT_ATTRIBUTE);
		
        if (log.isDebugEnabled()) log.debug("subject from session " + session + ", attribute " + SUBJECT_ATTRIBUTE + ": " + loginSubject);

		if (loginSubject != null) {
        	status.redirectURI = null;
        	status.loginSubject = loginSubject;
        	status.status = 1;
        	
        	return status;
        }

    	String formLoginPage = webapp.getFormLoginPage ();
        // The login and error pages themselves pass with status 2 and no subject, so they can be
        // shown to an unauthenticated user instead of sending the client back to the login page
        // again.
        if (requestURL.equals (contextPath + formLoginPage) || requestURL.equals (contextPath + formErrorPage)) {
        	
        	status.redirectURI = null;
        	status.loginSubject = null;
        	status.status = 2;
            
        	return status;
        }

        // Saves the request before sending the client to the login page; a later save in the same
        // session replaces it.
        session = req.getSession (); // create new Session object if needed
        SavedRequest savedRequest = new SavedRequest();
        
        savedRequest.setRequestURI (requestURL);
        savedRequest.setQueryString (req.getQueryString ());
        
        session.setAttribute ("j_security_check_request", savedRequest);
        
    	// Unlike the error-page redirect, replaceURI gets no context path, only a leading slash.
    	if (formLoginPage.startsWith ("/")) status.replaceURI = formLoginPage;
        else status.replaceURI = "/" + formLoginPage;
        status.loginSubject = null;
        status.status = 3;
        
        return status;
    }

    
    public String getAuthType ()
    {
    	return "FORM";
    }

    
    /**
     * Instances are held in the session under the same key that is read after a successful login.
     */
    class SavedRequest
    {
        String requestURI;
        String queryString;
    
        public void setRequestURI (String uri)
        {
            requestURI = uri;
        }
        public void setQueryString (String q)
        {
            queryString = q;
        }
    
        public String getRequestURI ()
        {
            return requestURI;
        }
        public String getQueryString ()
        {
            return queryString;
        }
    }
}
