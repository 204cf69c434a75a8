/*
 * Decides whether an HTTP request carries valid SPNEGO/Kerberos credentials. authenticate returns
 * early when authentication is not required or the session already holds a Subject. Otherwise it
 * reads a Negotiate Authorization header and walks its DER encoding to find the Kerberos mechanism
 * token. It then logs in the service through the JAAS entry KerberizedService and, running as that
 * service Subject, passes the token slice to accept for GSS-API processing. The static blocks set
 * the Kerberos system properties and build the mechanism identifiers once, at class load. Paths
 * that reach the end of authenticate answer 401 with a Negotiate challenge.
 */
package com.obnefen.eas.web.security;

import com.sun.security.auth.callback.TextCallbackHandler;
import com.obnefen.eas.api.comm.Authenticator;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.jaxrpc.util.Base64Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

public class KerberosAuthenticator extends AbstractAuthenticator
{
	static final Category log = Category.getInstance(KerberosAuthenticator.class.getName());

	static
	{
		// The realm is only defaulted when no realm property was supplied, and it is the local
		// host's canonical name in upper case, so host.domain becomes HOST.DOMAIN; if the lookup
		// fails the property stays unset and only an error is logged.
		if (System.getProperty("java.security.krb5.realm") == null)
		{
			try
			{
				String host = InetAddress.getLocalHost().getCanonicalHostName().toUpperCase();
				System.setProperty("java.security.krb5.realm", host);
				if (log.isDebugEnabled())
				{
					log.debug("Kerberos realm name determined from FQDN of local host: " + host);
				}
			}
			catch (UnknownHostException uhe)
			{
				log.error("Exception trying to autodetect kerberos realm", uhe);
			}
		}

		// Fixed KDC address; it is not derived from the realm.
		System.setProperty("java.security.krb5.kdc", "kdc-host.example:88");
	}

	/**
	 * Session attribute name under which authenticate looks for a Subject from an earlier request;
	 * a hit returns status 1 without reading any header.
	 */
	static final String SUBJECT_ATTRIBUTE = "OBNEFEN_AUTHENTICATION_SUBJECT";
	static final String GSS_AUTH = "GSS";


	/*
	  NegTokenInit ::= SEQUENCE {
	  mechTypes [0] MechTypeList  OPTIONAL,
	  reqFlags  [1] ContextFlags  OPTIONAL,
	  mechToken [2] OCTET STRING  OPTIONAL,
	  mecListMIC    [3] OCTET STRING  OPTIONAL
	  }
    */
	final static byte TAG_MECH_TYPE_LIST = (byte) 0xa0;
	/**
	 * These tag bytes are the DER encodings of the context-specific constructed tags [0] to [3] of
	 * the NegTokenInit fields above, and the decode loop in authenticate switches on them.
	 */
	final static byte TAG_REQ_FLAGS = (byte) 0xa1;
	final static byte TAG_MECH_TOKEN = (byte) 0xa2;
	final static byte TAG_MECH_LIST_MIC = (byte) 0xa3;

	/**
	 * Each mechanism identifier is held twice, as an Oid for the GSS-API calls and as an
	 * ObjectIdentifier for comparison with values parsed by DerInputStream; if the static block
	 * fails they stay null and only an error is logged.
	 */
	static Oid KERB5_MECH_OID;
	static ObjectIdentifier KERB5_MECH_OBJECTID;
	static Oid MS_KERB5_MECH_OID;
	static ObjectIdentifier MS_KERB5_MECH_OBJECTID;
	static Oid KERB5_PRINCIPAL_NAME_TYPE;
	static
	{
		try
		{
			KERB5_MECH_OID = new Oid("1.2.840.113554.1.2.2");
			KERB5_MECH_OBJECTID = ObjectIdentifier.of("1.2.840.113554.1.2.2");
			MS_KERB5_MECH_OID = new Oid("1.2.840.48018.1.2.2");
			MS_KERB5_MECH_OBJECTID = ObjectIdentifier.of("1.2.840.48018.1.2.2");
			KERB5_PRINCIPAL_NAME_TYPE = new Oid("1.2.840.113554.1.2.2.1");
		}
		catch (Exception ex)
		{
			log.error("Initialization error", ex);
		}
	}


	/**
	 * Sets result.status to 2 when authentication is not required, to 1 for a session Subject, and
	 * to 0 with a 401 challenge on the fall-through path; an Authorization header with another
	 * scheme, or with no space, yields null instead of a Status.
	 */
	public Authenticator.Status authenticate(
		final HttpServletRequest request, HttpServletResponse response, WebConApplication webApplication,
		boolean mustAuthenticate)
	{
		final Status result = new Status();

		if (!mustAuthenticate)
		{
			result.status = 2;
			return result;
		}

		// First, check to see if this user is already authenticated in a session
		HttpSession session = request.getSession(false);
		Subject subject = null;
		if (session != null)
		{
			subject = (Subject) session.getAttribute(SUBJECT_ATTRIBUTE);
		}

		if (log.isDebugEnabled())
		{
			log.debug("subject from session attr.: " + subject);
		}

		if (subject != null)
		{
			result.loginSubject = subject;
			result.status = 1;
			return result;
		}

		// Check the authorization header to see if this client has already authenticated, and record
		// the client's state.
		String authorizationHeaderValue = request.getHeader("Authorization");

		if (authorizationHeaderValue != null)
		{
			// The scheme is the text before the first space, compared case-sensitively, so
			// "negotiate abc" does not match and takes the null return at the end of this if.
			int index = authorizationHeaderValue.indexOf(' ');
			if (index != -1 &&
				authorizationHeaderValue.substring(0, index).equals("Negotiate"))
			{
				// Get the base64 encoded data
				final byte[] token = Base64Utils.base64ToByteArray(authorizationHeaderValue.substring(index + 1));

				// We should now have an SPNEGO token.

				// Test for an NTLM signature and give up on clients that try to fall
				// back to ntlm.
				if (token.length > 4 &&
					token[0] == 'N' &&
					token[1] == 'T' &&
					token[2] == 'L' &&
					token[3] == 'M')
				{
					// A raw NTLM message begins with these ASCII bytes instead of SPNEGO DER; such
					// a request gets result as constructed and no challenge header.
					log.error("Browser only sent NTLM token!");
					return result;
				}

				// Decode the authorization header...
				boolean gotKerberized = false;

				// Final copies exist because the anonymous action below can only capture final
				// locals, while the tmp values are assigned inside the try.
				final int innerContextTokenOffset;
				final int innerContextTokenLength;

				int tmpInt = 0;
				int tmpLength = 0;

				try
				{
					// Decode the SPNEGO ASN1
					DerInputStream dis = new DerInputStream(token);
					DerValue derRoot = dis.getDerValue();

					// outer wrapping, APPLICATION 0
					derRoot.getTag();

					DerInputStream rootStream = derRoot.getData();
					// Reading the OID moves rootStream past the mechanism identifier so the next
					// value read is the NegTokenInit wrapper.
					ObjectIdentifier objid = rootStream.getOID();

					DerValue derNegTokenInit = rootStream.getDerValue();

					// SEQUENCE [0] is another wrap
					DerInputStream subPeace = derNegTokenInit.getData();
					DerValue[] subValues = subPeace.getSequence(4);

					// Elements are handled in encoded order, so the mechanism list must come
					// before the mechanism token for the token to be recorded.
					for (int i = 0; i < subValues.length; i++)
					{
						DerInputStream dis2 = subValues[i].getData();

						switch (subValues[i].getTag())
						{
							case TAG_MECH_TYPE_LIST:
								DerValue[] mechTypeList = dis2.getSequence(5);
								for (int j = 0; j < mechTypeList.length; j++)
								{
									ObjectIdentifier oid = mechTypeList[j].getOID();
									System.out.println("mech oid: " + oid);
									if (oid.equals(KERB5_MECH_OBJECTID) ||
										oid.equals(MS_KERB5_MECH_OBJECTID))
									{
										// Only a Kerberos OID in the first position, the client's
										// preferred mechanism, sets gotKerberized; a Kerberos OID
										// listed second or later is ignored.
										if (j == 0)
										{
											gotKerberized = true;
										}
									}
								}
								break;
							case TAG_REQ_FLAGS:
								break;
							case TAG_MECH_TOKEN:
								if (gotKerberized)
								{
									// Save the offsets of the interesting stuff for
                                    // later use.
									tmpLength = dis2.getDerValue().getData().available();
                                    // The offset assumes the token's inner content ends the whole
                                    // buffer: a 100-byte token whose mechToken content is 60 bytes
                                    // gives offset 40 and length 60.
                                    tmpInt = token.length - tmpLength;
								}
								break;
							case TAG_MECH_LIST_MIC:
								break;
							default:
								log.error("Unexpected tag: " + subValues[i].getTag());
						}
						System.out.println(subValues[i]);
					}
				}
				catch (IOException ioex)
				{
					log.error("Exception decoding SPNEGO", ioex);
				}

				innerContextTokenOffset = tmpInt;
				innerContextTokenLength = tmpLength;

				// A length of 0 means no Kerberos token was located or decoding threw, and the
				// request goes straight to the 401 challenge.
				if (innerContextTokenLength > 0)
				{
					LoginContext lc = null;

					try
					{
						// The callback handler reads from the console if the login module asks for
						// input.
						lc = new LoginContext("KerberizedService",
							new TextCallbackHandler());
					}
					catch (Exception e)
					{
						log.error("Cannot create LoginContext", e);
					}

					try
					{
						lc.login();

						Subject serviceSubject = lc.getSubject();

						// Running accept as the logged-in service Subject lets GSS-API use the
						// Kerberos credentials that login placed in that Subject; the null
						// argument means no extra access control context is applied.
						subject = (Subject) Subject.doAsPrivileged(serviceSubject,
							new PrivilegedExceptionAction()
							{
								public Object run() throws Exception
								{
									return accept(token, innerContextTokenOffset,
										innerContextTokenLength, request.getServerName(), result);
								}
							}, null);
					}
					catch (AccountExpiredException e)
					{
						log.error("Your account has expired.  Please notify your administrator.", e);
					}
					catch (CredentialExpiredException e)
					{
						log.error("Your credentials have expired.", e);
					}
					catch (FailedLoginException e)
					{
						log.error("Authentication Failed", e);
					}
					catch (PrivilegedActionException pae)
					{
						// doAsPrivileged wraps checked exceptions from accept, so the cause is
						// logged as the real failure.
						Throwable cause = pae.getCause();
						log.error("Exception accepting context", cause);
					}
					catch (Exception e)
					{
						log.error("Unexpected Exception - unable to continue", e);
					}
				}
			}
			else
			{
				return null;
			}
		}

		// If we got here without discovering authentication info ... prompt the user...
		response.setHeader("WWW-Authenticate", "Negotiate");
		// Reached when there was no Authorization header, or when the Negotiate branch above
		// completed or failed, and sends the challenge that asks the browser to send a Negotiate
		// token.
		response.setStatus(401);
		result.loginSubject = null;
		result.status = 0;
		return result;
	}

	/**
	 * Builds the service principal name from the server name of the request, creates a Kerberos
	 * GSS context for it and processes the token slice; result.status becomes 1 only when
	 * acceptSecContext leaves the context established.
	 */
	private Subject accept(byte[] token, int off, int len, String serverName, Status result)
		throws GSSException, UnknownHostException
	{
		GSSManager manager = GSSManager.getInstance();
		// Resolving to the canonical host name makes the principal follow DNS instead of the Host
		// header text, for example a server name that resolves to host.domain gives
		// HTTP/host.domain.
		String canonicalName = InetAddress.getByName(serverName).getCanonicalHostName();
		GSSName serverGSSName =
			manager.createName("HTTP/" + canonicalName, KERB5_PRINCIPAL_NAME_TYPE);

		GSSContext context = manager.createContext(
			serverGSSName, KERB5_MECH_OID, null, GSSContext.DEFAULT_LIFETIME);

		context.acceptSecContext(token, off, len);

		if (context.isEstablished())
		{
			result.status = 1;
		}

		GSSName name = context.getSrcName();
		return null;
	}

	/**
	 * The constant "GSS" is reported as the authentication type for requests handled here.
	 */
	public String getAuthType()
	{
		return GSS_AUTH;
	}
}
