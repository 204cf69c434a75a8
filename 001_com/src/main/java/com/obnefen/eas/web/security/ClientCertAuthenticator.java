/*
 * Authenticates a request from the client certificate chain that the servlet container exposes as
 * a request attribute. Every certificate in the chain must be within its validity period, and the
 * first one's subject DN must yield a cn entry; a failure at either step sends a 403 and returns
 * status 0. On success a subject holding that DN as its principal is stored in the session and
 * returned with status 1, or 2 when no auth constraint applies.
 */
package com.obnefen.eas.web.security;

import com.obnefen.eas.api.comm.Authenticator;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.eas.security.a.SubjectDNMap;

import java.io.IOException;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public final class ClientCertAuthenticator extends AbstractAuthenticator
{
    static final Category log = Category.getInstance(ClientCertAuthenticator.class.getName());
    
    Subject loginSubject;

    
    public Status authenticate (HttpServletRequest req, HttpServletResponse res, WebConApplication webapp, boolean authConstraintDefined)
    {
		Status status = new Status ();

    	if (log.isDebugEnabled()) log.debug("Authenticating SSL request");
    	
		Object o = req.getAttribute ("javax.servlet.request.X509Certificate");

		X509Certificate[] certChain = (X509Certificate[]) o;

		// A missing or empty chain falls to the else branch, which returns status 0 without
		// writing anything to the response.
		if (certChain != null && certChain.length >= 1) {
			int i = 0;
			while (i < certChain.length) {
				if (log.isDebugEnabled()) log.debug("Checking validity for '" + certChain [i].getSubjectDN().getName() + "'");
				
				try {
					// The index advances as part of this call, so the log line above names the
					// certificate being checked; the first invalid one ends the request.
					certChain[i++].checkValidity();
				}
				catch (Exception e) {
					log.error("authenticate", e);
					
					// End request
					try {
						res.sendError(403, "authenticator.invalid");
					} catch (IOException ioe) {
						log.error("authenticate", ioe);
					}
					status.status = 0;
					return status;
				}
			}
			
			Map cmap = SubjectDNMap.getSubjectDNMap(certChain[0].getSubjectDN().getName());
			String username = (String) cmap.get("cn");
			
			if (log.isDebugEnabled()) log.debug("Username = " + username);
			
			if (username == null) {
				// End request
				try {
					res.sendError(403, "authenticator.invalid");
				} catch (IOException ioe) {
					log.error("authenticate", ioe);
				}
				
				status.status = 0;
				return status;
			}
			
			Subject subject = new Subject();
			// The principal is the full subject DN of the first certificate, not the cn used only
			// for the null check and logging.
			Principal principal = certChain[0].getSubjectDN();
			subject.getPrincipals().add(principal);

			if (log.isDebugEnabled()) log.debug("Created subject & pricipals for " + username);

			if (subject.getPrincipals().isEmpty()) {
				// End request
				try {
					res.sendError(403, "authenticator.invalid");
				} catch (IOException ioe) {
					log.error("authenticate", ioe);
				}

				status.status = 0;
				return status;
			}

			if (log.isDebugEnabled()) log.debug("Authentication succeeded for " + username);
			
			// All is well
			req.getSession(true).setAttribute(SUBJECT_ATTRIBUTE, subject);
			
			status.loginSubject = subject;
			if (authConstraintDefined) status.status = 1;
			else status.status = 2;
			
			return status;
		}
		else {
			if (log.isDebugEnabled()) log.debug("No certificates included with this request");

			status.status = 0;
			return status;
		}
	}

    public String getRedirectURI ()
    {
    	return null;
    }
    
    public Subject getLoginSubject ()
    {
    	return loginSubject;
    }
  
    public String getAuthType ()
    {
    	return "CLIENT_CERT"; 
    }
}
