package com.obnefen.eas.web.security;

import com.obnefen.eas.api.comm.Authenticator;
import com.obnefen.eas.api.service.SecurityService;
import com.obnefen.eas.security.SecurityContext;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public abstract class AbstractAuthenticator implements Authenticator
{
    static final Category log = Category.getInstance(AbstractAuthenticator.class.getName());
    static final String SUBJECT_ATTRIBUTE = "OBNEFEN_AUTHENTICATION_SUBJECT";

    protected SecurityService securityRealm;

    
    /**
     * Set the security service used to authenticate the request.
     * 
     * @param securityRealm The security service used to authenticate the request
     */
    public void setSecurityRealm(SecurityService securityRealm)
    {
        this.securityRealm = securityRealm;
    }

    
    /**
     * Get the security service used to authenticate the request.
     * 
     * @return The security service used to authenticate the request
     */
    public SecurityService getSecurityRealm()
    {
        return securityRealm;
    }


    /**
     * Attempt to create a login subject based on the provided credentials.
     * This method simply wraps the {@link SecurityContext#login} method.
     * 
     * @param userName The user's identifier in the security realm.
     * @param password The user's credentials within the security realm
     */
    protected Subject login (String userName, String password) throws LoginException
    {
        return SecurityContext.login (userName, securityRealm.getName(), password, false);
    }

    
    /**
     * Handle information about LoginExceptions.  User feedback may be
     * delivered back to the requestor.
     * 
     * The default implementation does nothing.
     * 
     * @param request the original request causing the exception
     * @param response the response available to deliver information
     * @param loginException the login exception
     */
    protected void handleLoginException (HttpServletRequest request, HttpServletResponse response, LoginException loginException)
    {
        // Empty
    }
}
