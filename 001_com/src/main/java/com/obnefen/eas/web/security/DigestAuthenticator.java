/*
 * Performs HTTP Digest authentication with qop auth. When a constraint applies, each challenge
 * carries a fresh random nonce, recorded in a shared map with count zero. The client's
 * Authorization header is parsed into key/value pairs. The expected response is then recomputed
 * from the stored hash for the user together with the method, URI, nonce, nonce count and client
 * nonce, and the nonce count must rise on each use. A match yields a subject from
 * SecurityContext.delegate, stored in the session with status 1; anything else produces a new 401
 * challenge with status 0.
 */
package com.obnefen.eas.web.security;

import com.obnefen.eas.api.comm.Authenticator;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.eas.api.service.SecurityService;
import com.obnefen.eas.security.SecurityContext;
import com.obnefen.util.Md5Util;

import java.beans.beancontext.BeanContextChildSupport;
import java.beans.beancontext.BeanContextServices;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TooManyListenersException;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

public class DigestAuthenticator extends AbstractAuthenticator
{
    static final Category log = Category.getInstance(DigestAuthenticator.class);
    static final String SUBJECT_ATTRIBUTE = "OBNEFEN_AUTHENTICATION_SUBJECT";

	/**
	 * Looked up lazily from the application's container and cached; distinct from the inherited
	 * securityRealm, which this class does not read.
	 */
	protected SecurityService securityService;

    private final SecureRandom nonceRandom = new SecureRandom ();
    /**
     * Maps each issued nonce to the highest nonce count accepted for it; shared by all requests,
     * so every access locks on the map.
     */
    private final Map issuedNonces = new HashMap ();
    
	
    public Authenticator.Status authenticate (HttpServletRequest req, HttpServletResponse res, WebConApplication webapp, boolean authConstraintDefined)
    {
        if (log.isDebugEnabled()) log.debug("DigestAuthenticator.authenticate()");
  
        Authenticator.Status status = new Authenticator.Status ();
        
        /* If the protection domain doesn't specify an authentication constraint,
         * then this request is OK.
         */
        if (!authConstraintDefined) {
            status.status = 2;
            return status;
        }

        HttpSession session = req.getSession (false);

        String authHeader = req.getHeader ("Authorization");

        String realm = null;
        // The challenge's realm is the security service's name, falling back to host and port when
        // it has none.
        SecurityService service = getSecurityService (webapp.getContainer());
        realm = service.getName();
    	
        if (authHeader != null) {
        	Subject subject = authenticate (authHeader, service, req, res);
        	if (subject != null) {
	       		session = req.getSession(true);
        		session.setAttribute (SUBJECT_ATTRIBUTE, subject);

	       		status.loginSubject = subject;    	
	            status.status = 1;
	            return status;
            }

        }

        if (realm == null) {
            realm = req.getServerName() + ":" + req.getServerPort();    
        }

        StringBuffer digestStr = new StringBuffer ();
        digestStr.append ("Digest realm=").append ("\"").append (realm).append ("\"");
        // Each challenge registers a new nonce; nonces issued earlier stay in the map and remain
        // usable.
        String nonce = createNonce ();
        digestStr.append (", ").append ("nonce").append ("=\"").append (nonce).append ("\"");
        digestStr.append (", ").append ("qop").append ("=\"auth");
        digestStr.append ("\", ").append ("opaque").append ("=\"trifork\"");

        res.setHeader ("WWW-Authenticate", digestStr.toString());
        res.setStatus (401);
        
        status.loginSubject = null;
        status.status = 0;
        
        return status;
    }

    
    /* extract the parameters from the authentication string
     */
    private Subject authenticate (String authHeader, SecurityService service, HttpServletRequest req, HttpServletResponse res)
    {
        if (!authHeader.startsWith ("Digest ")) return null;

        authHeader = authHeader.substring ("Digest ".length ()).trim ();

        if (log.isDebugEnabled()) log.debug ("digest response: \"" + authHeader + "\"");

        Map map = parseDigestResponse (authHeader);
        if (map == null) return null;

        String response = (String) map.get ("response");
        String userName = (String) map.get ("username");
        String requestURI = (String) map.get ("uri");
        String qop = (String) map.get ("qop");
        String cnonce = (String) map.get ("cnonce");
        String nc = (String) map.get ("nc");
        String nonce = (String) map.get ("nonce");

        // The uri parameter must equal the request URI exactly, so a response computed for another
        // path is refused with a 400.
        if (!requestURI.equals (req.getRequestURI())) {
            String msg = "Request URI \"" + req.getRequestURI() + "\" does not match URI from digest response \"" + requestURI + "\"";
            log.error (msg);
            badRequest (res, msg);
            return null;
        }

        String ha1 = service.getHash (userName);

        String ha2 = Md5Util.md5(req.getMethod() + ":" + requestURI);
        // Expected response is md5(ha1:nonce:nc:cnonce:qop:ha2) with ha2 = md5(method:uri); the
        // comparison below requires the received value to match it character for character.
        String digest = Md5Util.md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
        log.debug ("md5(***:" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);

        if (log.isDebugEnabled())   {
            log.debug ("Calculated digest: \"" + digest + "\", received digest: \"" + response + "\"");
        }

        if (!digest.equals (response)) {
            if (log.isDebugEnabled()) {
                log.debug ("Received digest does not match calculated value");
            }
            return null;
        }

        // Checked only after the digest matches, so a header with a wrong response never advances
        // a nonce's count.
        if (!acceptNonceCount (nonce, nc)) {
            if (log.isDebugEnabled()) {
                log.debug ("Nonce or nonce count not accepted");
            }
            return null;
        }

        return SecurityContext.delegate (userName, service);
    }


    private boolean acceptNonceCount (String nonce, String nc)
    {
        // nc is hex text, so "00000001" parses to 1 and "0000000a" to 10.
        if (nonce == null || nc == null) return false;
        long count;
        try {
            count = Long.parseLong (nc.trim (), 16);
        } catch (NumberFormatException e) {
            return false;
        }
        synchronized (issuedNonces) {
            Long last = (Long) issuedNonces.get (nonce);
            // Rejects nonces this instance never issued and any count not above the last accepted
            // one; a fresh nonce stored as 0 accepts 1, then only 2 or more, so a replayed header
            // fails.
            if (last == null || count <= last.longValue ()) return false;
            issuedNonces.put (nonce, Long.valueOf (count));
        }
        return true;
    }



    
    /* parsing of the response string
     */
    private Map parseDigestResponse (String response)
    {
        Map map = new HashMap ();
        int pos = 0;
        
        while (true) {
            // Skips separators between pairs; an empty string leaves the loop at once and gives an
            // empty map.
            if (pos < response.length() && (Character.isWhitespace (response.charAt (pos)) || response.charAt (pos) == ',')) {
                pos++;
                continue;
            }
            if (pos == response.length()) break;

            int epos = response.indexOf ("=", pos);
            if (epos == -1) {
                return null;
            }
            
            String key = response.substring (pos, epos).trim();
            
            if (log.isDebugEnabled()) log.debug ("key: \"" + key + "\"");
            
            epos++;
            // first, skip white spaces
            while (epos < response.length() && Character.isWhitespace (response.charAt (epos))) {
                epos++;
            }

			int epos2;
            // A quoted value runs to the next quote, an unquoted one to the next comma or the end;
            // e.g. username="u1", nc=00000001 stores u1 under username and 00000001 under nc.
            if (response.charAt (epos) == '\"') {
                epos++;
                epos2 = response.indexOf ("\"", epos);
                if (epos2 == -1) {
                    return null;
                }
            }
            else {
                epos2 = response.indexOf (",", epos);
                if (epos2 == -1) {
                    epos2 = response.length();
                }
            }
            
            String value = response.substring(epos, epos2);
            if (log.isDebugEnabled()) {
                log.debug ("value: \"" + value + "\"");
            }

            // A repeated key keeps its last value.
            map.put (key, value);

            // Steps past the closing quote or comma; after a quote, the following comma is skipped
            // by the loop head.
            pos = epos2 + 1;
        }
        
        return map;
    }

    
    private String createNonce ()
    {
        byte[] bytes = new byte[16];
        nonceRandom.nextBytes (bytes);
        StringBuffer sb = new StringBuffer ();
        for (int i = 0; i < bytes.length; i++) {
            // OR with 0x100 forces three hex digits and substring(1) drops the leading one, so
            // byte 0x0a becomes "0a"; 16 bytes give a 32-character nonce.
            sb.append (Integer.toHexString ((bytes[i] & 0xff) | 0x100).substring (1));
        }
        String nonce = sb.toString ();
        synchronized (issuedNonces) {
            issuedNonces.put (nonce, Long.valueOf (0));
        }
        return nonce;
    }

    
    public String getAuthType ()
    {
    	return "DIGEST";
    }
    
    
    void badRequest (HttpServletResponse res, String msg)
    {
        try {
        	res.sendError (400, msg);
        }
        catch (IOException ioe) {
        	log.error ("Error sending response", ioe);
        }
    }
	

    private SecurityService getSecurityService (BeanContextServices bctx)
    {
   		// A failed lookup leaves the field null, so the lookup is retried on the next call.
   		if (securityService == null) {
   			try {
				BeanContextChildSupport support = new BeanContextChildSupport ();
				Object service = new Object ();
				securityService = (SecurityService) bctx.getService (support, service, SecurityService.class, null, null); 
			} catch (TooManyListenersException e) {
				log.error ("too many listeners", e);
			}
			
			if (securityService == null) {
				log.error ("Unable to lookup security service");
			}
   		}

   		return securityService;
    }
}
