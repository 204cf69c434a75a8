/*
 * Implements CSIv2 security for CORBA calls as one portable interceptor with three roles: client,
 * server and object-reference creation. On the client side, send_request reads the target's
 * mechanism list from tagged component 33. It chooses an identity or username/password token from
 * the current authentication info and attaches it as service context 15. On the server side,
 * receive_request_service_contexts0 reads that context, checks it against the server policies,
 * logs the caller in or asserts their identity, and answers with a CompleteEstablishContext or a
 * ContextError. A thread-local stack in LocalCallStatus tells both sides to skip colocated calls,
 * and establish_components advertises the mechanism list in new references.
 */
package com.obnefen.eas.csi;

import com.obnefen.eas.security.SecurityContext;
import com.obnefen.util.f;

import dk.allavan.corba.IorDumper;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Category;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CSI.AuthorizationElement;
import org.omg.CSI.CompleteEstablishContext;
import org.omg.CSI.ContextError;
import org.omg.CSI.EstablishContext;
import org.omg.CSI.IdentityToken;
import org.omg.CSI.SASContextBody;
import org.omg.CSI.SASContextBodyHelper;
import org.omg.CSIIOP.AS_ContextSec;
import org.omg.CSIIOP.CompoundSecMech;
import org.omg.CSIIOP.CompoundSecMechList;
import org.omg.CSIIOP.CompoundSecMechListHelper;
import org.omg.CSIIOP.SAS_ContextSec;
import org.omg.CSIIOP.ServiceConfiguration;
import org.omg.GSSUP.InitialContextToken;
import org.omg.GSSUP.InitialContextTokenHelper;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.Security.DelegationDirective;
import org.omg.Security.RequiresSupports;
import org.omg.SecurityLevel2.Credentials;
import org.omg.SecurityLevel2.DelegationDirectivePolicy;
import org.omg.SecurityLevel2.InvocationCredentialsPolicy;
import org.omg.SecurityLevel2.MechanismPolicy;

public class SecurityInterceptor extends LocalObject 
	implements ClientRequestInterceptor, ServerRequestInterceptor, IORInterceptor
{
	/**
	 * Shared logger; every debug message is built only after isDebugEnabled is checked, except the
	 * short ones that cost nothing.
	 */
	private static final Category log = Category.getInstance(SecurityInterceptor.class.getName());
	
	/**
	 * Shared zero-length arrays used wherever a SAS message field must be present but carries no
	 * data; returnCompleteEstablishContext and returnContextError also use EMPTY_BARR for their
	 * tokens.
	 */
	final static AuthorizationElement[] EMPTY_AUTH_ELEMENT = new AuthorizationElement[0];
	final static byte[] EMPTY_BARR = new byte[0];

	/**
	 * Used only to open encapsulated input streams when decoding mechanism lists, SAS bodies,
	 * GSSUP tokens and encapsulated byte arrays.
	 */
	ORB orb;
	
	SecurityInterceptor(ORB orb)
	{
		this.orb = orb;
	}
	
	public String name()
	{
		return "SecurityService support";
	}
	
	public void destroy()
	{

	}
	
	//--------------------------------------------------------------------------
	//
	//                  client interception point
	//
	//    Here we provide the credentials when sending a request (unless
	//    it's a local call).
	//
	//--------------------------------------------------------------------------

	public void send_request(ClientRequestInfo info) 
		throws ForwardRequest
	{
		
		boolean is_local;                // local call?
		// The effective target reflects any forwarding, so the local check and the IOR component
		// below refer to the object actually being called.
		org.omg.CORBA.Object obj = info.effective_target();
		
		// does this client ORB support local calls?
		
		if (obj instanceof ObjectImpl) {
			// A push happens only for ObjectImpl targets that expect a response, so receive_reply
			// pops exactly once for each reply it gets. One-way calls and other object types leave
			// the stack unchanged.
			is_local = ((ObjectImpl) obj)._is_local();
			if (info.response_expected())
				LocalCallStatus.pushIsLocal(is_local);
			if (is_local)
				return;
		}
		
		log.debug("sending remote request " + info.operation());
		
		// A missing component 33 makes get_effective_component throw BAD_PARAM, which the catch
		// below treats as an unsecured target, so the request goes out with no SAS context.
		try {
			// secure?

			TaggedComponent tc = 
				info.get_effective_component (33); // TAG_CSI_SEC_MECH_LIST
			byte[] data = tc.component_data;
			InputStream ins = com.obnefen.util.corba.CorbaUtil.open_encapsulated_input_stream
				(data, 0, data.length, orb);
			CompoundSecMechList cmechl = CompoundSecMechListHelper.read(ins);

			// An empty list means the target advertises no mechanism, so nothing is sent.
			if (cmechl.mechanism_list.length == 0) {
				log.debug("empty sec mech list");
				return;
			}
			
			if (log.isDebugEnabled())
				new IorDumper(orb).dump_ior(log, obj);

			// generate request message

			EstablishContext ec;
			// The authentication info may be null; getEstablishContext treats null like an
			// anonymous caller.
			com.obnefen.eas.security.a_2 authInfo = SecurityContext.getAuthenticationInfo();

			// scan compound security mechanisms
			
			for (int i = 0; i < cmechl.mechanism_list.length; i++) {
				ec = getEstablishContext (authInfo, cmechl.mechanism_list[i]);
				if (ec != null) {

					// send request sas message
					
					SASContextBody body = new SASContextBody();
					body.establish_msg (ec);
					ServiceContext sc = encodeSASContextBody (body);
					// The second argument (true) lets this context replace any SAS context already
					// added to the request instead of raising an error.
					info.add_request_service_context (sc, true);
					
					// dump
					
					if (log.isDebugEnabled()) {
						CharArrayWriter wr = new CharArrayWriter();
						PrintWriter pw = new PrintWriter (wr);
						new IorDumper(orb).dump_establish_context (pw, "", ec);
						pw.flush ();
						log.debug("establish context\n" + wr.toString());
					}
					return;
				}
			}
			
			if (log.isDebugEnabled())
				log.debug("no establish context");
		}
		catch (org.omg.CORBA.BAD_PARAM ex) 
		{
			if (log.isDebugEnabled()) 
				log.debug("no security mechanism");
		}

		if (log.isDebugEnabled()) 
			log.debug("-----------------------------");
	}
	
	/**
	 * Builds a stateless EstablishContext for one compound mechanism, or returns null if the
	 * caller's credentials match nothing the target accepts. The AS part is used only when the
	 * target names GSSUP as its client authentication mechanism. The SAS part must be non-null,
	 * since its fields are read without a check. Choices are tried in a fixed order: anonymous for
	 * a null or anonymous caller; otherwise a GSSUP username/password token, then a GSSUP
	 * principal-name identity, then an X.500 distinguished name.
	 */
	private EstablishContext getEstablishContext(com.obnefen.eas.security.a_2 authInfo, CompoundSecMech mech) 
	{

		log.debug("transport_mech tag = " + mech.transport_mech.tag);
		
		// inspect AS mechanism

		boolean target_requires_gssup = false;
		boolean target_supports_gssup = false;
		String as_target_name = null;
		AS_ContextSec asm = mech.as_context_mech;

		if (asm != null 
				&& Arrays.equals (GSSUP_OID, asm.client_authentication_mech)) 
		{
			// 0x40 = EstablishTrustInClient
			target_requires_gssup = 
				(asm.target_requires & 0x40) != 0;
			target_supports_gssup = 
				(asm.target_supports & 0x40) != 0;
			// The target name is an exported GSS name holding the target's realm;
			// decodeGSSExportedName returns null when the bytes are not in that form, which counts
			// below as "no target name".
			as_target_name = decodeGSSExportedName (asm.target_name);
			if (log.isDebugEnabled())
				log.debug("decoded target name = " + as_target_name);
		}

		// inspect SAS mechanism

		boolean target_supports_gssup_identity = false;
		boolean target_supports_x500_identity = false;
		boolean target_supports_anonymous_identity = false;
		SAS_ContextSec sasm = mech.sas_context_mech;

		// GSSUP principal-name identity needs both conditions: GSSUP among the naming mechanisms
		// and bit 2 in the identity types. A target that sets bit 2 but lists only other naming
		// mechanisms does not qualify.
		for (int i = 0; i < sasm.supported_naming_mechanisms.length; i++) {
			if (Arrays.equals (GSSUP_OID, sasm.supported_naming_mechanisms [i])
					&& (sasm.supported_identity_types 
							& 2) != 0) // ITTPrincipalName
			{
				target_supports_gssup_identity = true;
				log.debug("target supports GSSUP identity delegation");
				break;
			}
		}

		if ((sasm.supported_identity_types & 8) != 0) // ITTDistinguishedName
			target_supports_x500_identity = true;
		
		if ((sasm.supported_identity_types & 1) != 0) // ITTAnonymous
			target_supports_anonymous_identity = true;

		if (log.isDebugEnabled()) 
			log.debug(
					"AS/SAS SPEC: target_supports_gssup=" + target_supports_gssup +
					" target_requires_gssup=" + target_requires_gssup + 
					" target_supports_gssup_identiy=" + target_supports_gssup_identity +
					" target_supports_x500_identity=" + target_supports_x500_identity +
					" target_supports_anonymous_identity=" + target_supports_anonymous_identity);

		// print client cred

		if (log.isDebugEnabled()) {
			if (authInfo == null) log.debug("auth info is null");
			else log.debug("AUTHINFO: user=" + authInfo.getPrincipalName() +
						" passwd=****" +
						" realm=" + authInfo.getRealm() + 
						" X500=\"" + authInfo.getX500Principal() + 
						"\" anonymous=" + authInfo.isAnonymous());
		}

		// SAS request

		EstablishContext context = new EstablishContext();
		// Context id 0 marks the message as stateless, which is the only kind acceptContext on the
		// server side accepts. The empty defaults are overwritten below only by the branch that
		// needs them.
		context.client_context_id = 0;
		context.authorization_token = EMPTY_AUTH_ELEMENT;
		context.client_authentication_token = EMPTY_BARR;
		
		// anonymous access
		
		if (authInfo == null || authInfo.isAnonymous()) 
		{
			if (target_supports_anonymous_identity) 
			{
				IdentityToken it = new IdentityToken();
				it.anonymous (true);
				context.identity_token = it;
	
				return context;
			}
			else
			{
				if (log.isDebugEnabled())
					log.debug("no current user");

				return null;
			}
		} 
		else 
		{
			String name  = authInfo.getPrincipalName();
			String realm = authInfo.getRealm();
			String password = authInfo.getPassword();
			X500Principal x500 = authInfo.getX500Principal();
			boolean domain_eq;
			
			// This case only logs; the request continues, and with a null name none of the
			// branches below can match, so null is returned.
			if (target_requires_gssup && name == null) 
				if (log.isDebugEnabled())
					log.debug("target requires gssup, but no current user");

			// A target with no realm accepts any realm. Otherwise the caller's realm must equal
			// the target's exactly. For example, target "r" with realm "r" matches, but with realm
			// null or "R" it does not.
			if (as_target_name == null || "".equals (as_target_name))
				domain_eq = true;
			else 
				domain_eq = as_target_name.equals (realm);
				
			// Username/password authentication needs both name and password, and a target that
			// supports or requires GSSUP. The non-short-circuit | is harmless here since both
			// operands are plain booleans.
			if (name != null && password != null 
					&& (target_requires_gssup | target_supports_gssup)
					&& domain_eq)
			{
				// The username is sent as name@realm, for example "u" in realm "r" becomes "u@r";
				// with a null realm only the name is sent. acceptContext splits this again at the
				// last '@'.
				StringBuffer usname = new StringBuffer (name);
				
				if (realm != null)
					usname.append ('@').append (realm);
	
				InitialContextToken gssup = new InitialContextToken();
				gssup.username     = utf8encode (usname.toString());
				// GSS_ExportedName on a null realm encodes a name of length zero, because
				// utf8encode returns an empty array for null.
				gssup.target_name  = GSS_ExportedName (realm);
				gssup.password     = utf8encode (password);
	
				// set client auth token
	
				context.client_authentication_token = encodeGSSUPToken (gssup);
	
				// set identity token to absent
	
				IdentityToken it = new IdentityToken();
				// With authentication in the client token, the identity token is set to absent
				// (discriminator 0). acceptContext requires exactly this before it decodes the
				// GSSUP token.
				it.absent (true);
				context.identity_token = it;
					
				if (log.isDebugEnabled())
					log.debug("send_request, name: \"" + usname + "\", pw: \"****\"");
	
				return context;
			}
			else if (target_supports_gssup_identity
					&& name != null
					&& domain_eq)
			{
				StringBuffer usname = new StringBuffer (name);
				
				if (realm != null)
					usname.append ('@').append (realm);
	
				IdentityToken it = new IdentityToken();
				it.principal_name (encapsulateByteArray (GSS_ExportedName (usname.toString())));
				context.identity_token = it;
	
				if (log.isDebugEnabled())
					log.debug("send_request, name: \"" + usname + "\"");
	
				return context;
			}
			else if (target_supports_x500_identity && x500 != null)
			{
				IdentityToken it = new IdentityToken();
				// The DER form of the X.500 name, wrapped the same way as the principal name; the
				// server rebuilds an X500Principal from these bytes.
				it.dn (encapsulateByteArray (x500.getEncoded()));
				context.identity_token = it;
	
				return context;
			}
		}
		// Reached when the caller is named but no branch matched, for example a realm mismatch or
		// a target that accepts none of the offered forms.
		return null;
	}
	
	public void send_poll (ClientRequestInfo info) {}
		
	// we can receive two main messages: CompleteEstablishContext, or
	// ContextError, or null (nothing)
	public void receive_reply (ClientRequestInfo info)
	{
		// local call?

		if (LocalCallStatus.popIsLocal())
			return;

		// else - remote

		ServiceContext ctx;

		try {
			// Service context 15 is optional in replies; its absence shows up as BAD_PARAM and is
			// treated as no SAS message.
			ctx = info.get_reply_service_context (15); // SecurityAttributeService
		} catch (BAD_PARAM ex) {
			ctx = null;
		}
		SASContextBody sas = null;

		if (ctx != null) {
			sas = decodeSASContextBody (ctx);
			// Only message kinds a client should never receive are logged.
			// CompleteEstablishContext and ContextError are accepted without further action.
			switch (sas.discriminator()) {
				case 0:   // MTEstablishContext
				case 5: { // MTMessageInContext
					log.error("Unexpected message of type " + sas.discriminator());
					break;
				}
			}
		}
	}

	public void receive_exception (ClientRequestInfo info)
	throws ForwardRequest 
	{
		if (log.isDebugEnabled())
			log.debug("receive_exception");
		
		// Delegates so the local-call stack is popped on exception replies too; without this, the
		// stack would grow by one entry per failed remote call.
		receive_reply (info);
	}
	
	public void receive_other (ClientRequestInfo info)
	throws ForwardRequest
	{
		if (log.isDebugEnabled())
			log.debug("receive_other");
				
		receive_reply (info);
	}
		
	//--------------------------------------------------------------------------
	//                      server interception points
	//--------------------------------------------------------------------------

	public void receive_request_service_contexts (ServerRequestInfo info)
			throws ForwardRequest 
	{
		// Delegates to a public method of the same signature, which can also be called directly.
		receive_request_service_contexts0 (info);
	}
	
   public void receive_request_service_contexts0 (ServerRequestInfo info)
   throws ForwardRequest 
   {
		if (log.isDebugEnabled())
			log.debug("receive_request_service_contexts " + info.operation());

		// local call? - we ignore security since local
		
		if (LocalCallStatus.peekIsLocal()) {
			if (log.isDebugEnabled())
				log.debug("local call");

			return;
		}
		
		// we ignore security when running as a client container.
		
		if (f.isRunningAsClientContainer())
			return;

		boolean sup_gssup_authz = false;
		boolean req_gssup_authz = false;
		boolean sup_gssup_id    = false;
		String  gssup_domain    = null;

		try {
			com.obnefen.eas.api.d.a po; 
			// Policy type 8080 carries the GSSUP mode and domain. A non-null policy means GSSUP is
			// supported, and SecRequires makes it mandatory. INV_POLICY means the policy is not
			// set.
			po = (com.obnefen.eas.api.d.a) info.get_server_policy 
				(8080); // GSSUP policy type
			if (po == null) {
				if (log.isDebugEnabled())
					log.debug("null GSSUPPolicy");
			} else {
				sup_gssup_authz = true;
				if (po.mode() == RequiresSupports.SecRequires)
					req_gssup_authz = true;
				gssup_domain = po.domain();
			}
		} catch (INV_POLICY ex) {
			if (log.isDebugEnabled())
				log.debug("no GSSUPPolicy");
		}

		try {
			// Identity assertion (sup_gssup_id) is accepted only when the delegation directive
			// policy says Delegate; a missing policy leaves it off.
			DelegationDirectivePolicy po = (DelegationDirectivePolicy)
				info.get_server_policy (38); // DelegationDirectivePolicy type
			if (po != null 
				&& po.delegation_directive() == DelegationDirective.Delegate)
					sup_gssup_id = true;
		} catch (INV_POLICY ex) {
			;
		}
		
		if (log.isDebugEnabled()) {
			log.debug ("support gssup authorization: " + sup_gssup_authz);
			log.debug ("require gssup authorization: " + req_gssup_authz);
			log.debug ("support gssup identity: " + sup_gssup_id);
		}
		
		// look for sas context body (may be null)

		ServiceContext ctx;

		try {
			int t = 15; // SecurityAttributeService
			ctx = info.get_request_service_context (t);
		} catch (BAD_PARAM ex) {
			ctx = null;
		}

		if (log.isDebugEnabled()) 
			log.debug ("Received request service context: " + ctx);

		// authenticate request (or not, ...)

		if (req_gssup_authz && ctx == null)
			throw new NO_PERMISSION ("GSSUP authorization required (missing SAS EstablishContext message)");

		SASContextBody sas = null;

		if (ctx != null) {
			sas = decodeSASContextBody (ctx);

			if (log.isDebugEnabled())
				log.debug ("received request of type " + sas.discriminator());

			switch (sas.discriminator()) {
				// Only an EstablishContext leads to authentication; the policy flags and domain
				// gathered above are passed on so acceptContext can check the token against them.
				case 0: { // MTEstablishContext
					if (log.isDebugEnabled())
						log.debug ("MTEstablishContext");
					acceptContext (info, sas.establish_msg(), sup_gssup_authz, req_gssup_authz, sup_gssup_id, gssup_domain);
					break;
				}
				// This case has no break and falls through into the MTContextError case, so both
				// client-only message kinds are rejected the same way.
				case 1: { // MTCompleteEstablishContext
				}
				case 4: { // MTContextError
					log.error ("Unexpected message of type " + sas.discriminator());
					throw new NO_PERMISSION ("unexpected SAS message");
				}
				// Any non-zero client context id implies a stateful session, which this
				// interceptor does not keep, so in-context messages are refused.
				case 5: { // MTMessageInContext
					if (log.isDebugEnabled())
						log.debug ("MTMessageInContext");
					throw new NO_PERMISSION ("Stateful SAS not supported");
				}
			}
		}
		
		return;
	}	

	public void receive_request (ServerRequestInfo info) 
		throws ForwardRequest {}

	public void send_reply (ServerRequestInfo info) 
	{
		// local call?
		
		if (LocalCallStatus.peekIsLocal())
			return;
	}

	public void send_exception (ServerRequestInfo info) 
		throws ForwardRequest 
	{
		send_reply (info);
	}

	public void send_other (ServerRequestInfo info) 
		throws ForwardRequest
	{
		send_reply (info);
	}		
	
	//--------------------------------------------------------------------------
	//
	//                           helper functions
	//
	//--------------------------------------------------------------------------

	ServiceContext encodeSASContextBody (SASContextBody m)
	{
		int t = 15; // SecurityAttributeService
		OutputStream outs = com.obnefen.util.corba.CorbaUtil.create_encapsulated_output_stream();
		SASContextBodyHelper.write (outs, m);
		byte[] data = com.obnefen.util.corba.CorbaUtil.extract_data (outs);
		return new ServiceContext (t, data);
	}

	SASContextBody decodeSASContextBody (ServiceContext ctx)
	{
		InputStream ins = com.obnefen.util.corba.CorbaUtil.open_encapsulated_input_stream
			(ctx.context_data, 0, ctx.context_data.length, orb);
		return SASContextBodyHelper.read (ins);
	}
	
	CompoundSecMechList decodeCompoundSecMechList (TaggedComponent comp)
	{
		InputStream ins = com.obnefen.util.corba.CorbaUtil.open_encapsulated_input_stream
			(comp.component_data, 0, comp.component_data.length, orb);
		return CompoundSecMechListHelper.read (ins);
	}
	
	/**
	 * A null string gives an empty array instead of a NullPointerException, which lets callers
	 * encode a missing realm or password as zero bytes.
	 */
	byte[] utf8encode (String s)
	{
		if (s == null)
			return EMPTY_BARR;
		
		try {
			return s.getBytes("UTF8");
		} catch (UnsupportedEncodingException ex) {
			throw new INTERNAL (ex.getMessage());
		}
	}
	
	String utf8decode (byte[] barr)
	{
		try {
			return new String (barr, "UTF8");
		} catch (UnsupportedEncodingException ex) {
			throw new INTERNAL (ex.getMessage());
		}
	}
	
	/**
	 * Writes a CDR long length followed by the raw octets into an encapsulation. For example, 5
	 * input bytes become the length 5 and those 5 bytes. uncapsulateByteArray reads the same
	 * layout back.
	 */
	byte[] encapsulateByteArray (byte[] barr)
	{
		OutputStream outs = com.obnefen.util.corba.CorbaUtil.create_encapsulated_output_stream();
		int len = barr.length;
		outs.write_long (len);
		outs.write_octet_array (barr, 0, len);
		byte[] res = com.obnefen.util.corba.CorbaUtil.extract_data (outs);
		return res;
	}
	
	byte[] uncapsulateByteArray (byte[] encapsulateByteArray)
	{
		InputStream ins = com.obnefen.util.corba.CorbaUtil.open_encapsulated_input_stream
			(encapsulateByteArray, 0, encapsulateByteArray.length, orb);
		// The length comes from the peer; the array is sized from it before reading the octets.
		int len = ins.read_long();
		byte[] res = new byte [len];
		ins.read_octet_array (res, 0, len);
		return res;
	}
		
	/////////////////////////////////////////////////////////////////////////////
	//
	//    GSSUP Utilities
	//
	/////////////////////////////////////////////////////////////////////////////

	// DER encoding of the GSSUP mechanism OID 2.23.130.1.1.1
	static final byte[] GSSUP_OID =
	{
		(byte) 0x06, //  tag: object identifier
		(byte) 0x06, //  len: 6
		(byte) 0x67,
		(byte) 0x81,
		(byte) 0x02,
		(byte) 0x01,
		(byte) 0x01,
		(byte) 0x01
	};

	/**
	 * Builds the GSS initial context token: byte 0x60, a length, the GSSUP OID, then the
	 * marshalled InitialContextToken. The length covers the OID plus the body. For a 40-byte body,
	 * len is 48, so the result is 0x60, 48, the OID and the body: 50 bytes in all.
	 */
	byte[] encodeGSSUPToken (InitialContextToken gssup)
	{
		OutputStream outs = com.obnefen.util.corba.CorbaUtil.create_encapsulated_output_stream();
		InitialContextTokenHelper.write (outs, gssup);
		byte[] res = com.obnefen.util.corba.CorbaUtil.extract_data (outs);
		int len = res.length + GSSUP_OID.length;

		if (len < 128) {
			byte[] h = new byte [2+len];
			int ptr = 0;
			h[ptr++] = ((byte) 0x60);
			h[ptr++] = ( byte ) len;
			System.arraycopy (GSSUP_OID, 0, h, ptr, GSSUP_OID.length);
			ptr += GSSUP_OID.length;
			System.arraycopy (res, 0, h, ptr, res.length);
			return h;
		} else if (len < 16384) {
			byte[] h = new byte [3+len];
			int ptr = 0;
			h[ptr++] = ((byte) 0x60);
			h[ptr++] = ((byte) (0x80 | ((byte) (len >> 7))));
			h[ptr++] = ((byte) (len & 0x7F));
			System.arraycopy (GSSUP_OID, 0, h, ptr, GSSUP_OID.length);
			ptr += GSSUP_OID.length;
			System.arraycopy (res, 0, h, ptr, res.length);
			return h;
		} else if (len < 2097152) {
			byte[] h = new byte [4+len];
			int ptr = 0;
			h[ptr++] = ((byte) 0x60);
			h[ptr++] = ((byte) (0x80 | ((byte) (len >> 7 & 0x7F))));
			h[ptr++] = ((byte) (0x80 | ((byte) (len >> 14 & 0x7F))));
			h[ptr++] = ( byte ) (len & 0x7F);
			System.arraycopy (GSSUP_OID, 0, h, ptr, GSSUP_OID.length);
			ptr += GSSUP_OID.length;
			System.arraycopy (res, 0, h, ptr, res.length);
			return h;
		} else { 
			// Lengths of 2097152 and above cannot be written in this length form, so a very long
			// username or password is rejected here.
			throw new INTERNAL ("user/password too long");
		}
	}
		
	/**
	 * Reverses encodeGSSUPToken. It checks the 0x60 header, reads the length seven bits per byte
	 * while the top bit is set, and requires that length to reach exactly to the end of the array.
	 * It then checks the GSSUP OID and unmarshals the rest. Bad framing raises MARSHAL, a wrong
	 * OID raises NO_PERMISSION.
	 */
	InitialContextToken decodeGSSUPToken (byte[] tok)
	{
		int ptr = 0;
		int hdr = ( int ) tok[ptr++];

		if (hdr != 0x60) 
			throw new MARSHAL ("Invalid Token");

		// decode compound ASN.1 length

		int len = 0;
		int val;
		do 
			len = (len << 7) | ((val = (int) tok[ptr++]) & 0x7F); 
		while ((val & 0x80) == 0x80);

		// check size & oid

		if (len + ptr != tok.length)
			throw new MARSHAL ("Bad Token Size");

		// check gssup oid

		for (int i = 0; i < GSSUP_OID.length; i++)
			if (tok[ptr+i] != GSSUP_OID[i])
				throw new NO_PERMISSION ("Not GSSUP_OID");

		// unmarshall

		ptr += GSSUP_OID.length;
		// The body after the OID is copied to a fresh array because the encapsulated stream is
		// opened over a whole array.
		byte[] tok2 = new byte[tok.length - ptr];
		System.arraycopy (tok, ptr, tok2, 0, tok.length-ptr);
		InputStream ins = com.obnefen.util.corba.CorbaUtil.open_encapsulated_input_stream
			(tok2, 0, tok2.length, orb);
		return InitialContextTokenHelper.read (ins);
	}
	
	/**
	 * Accepts an SAS context. This either succeeds (by returning a
	 * CompleteEstablishContext message) or fails (returning a ContextError
	 * message).
	 * 
	 * @param info ServerRequestInfo
	 * @param ec the EstablishContext message
	 */
	void acceptContext(ServerRequestInfo info,
			EstablishContext ec,
			boolean target_supports_gssup,
			boolean target_requires_gssup,
			boolean target_supports_gssup_identity,
			String gssup_domain)
	{
		// Only context id 0 (stateless, as sent by getEstablishContext) is accepted.
		if (ec.client_context_id != 0) {
			log.error("Stateful security contexts not supported");
			throw new NO_PERMISSION ("Stateful security contexts not supported");
		}
		if (log.isDebugEnabled())
			log.debug("accepting context...");

		// GSSUP login is taken only when the server supports it, the identity token is absent and
		// a client token is present; otherwise the identity-token branches below are tried.
		if (target_supports_gssup 
			&& ec.identity_token.discriminator() == 0 // ITTAbsent
			&& ec.client_authentication_token.length > 0) 
		{
			InitialContextToken gssup = decodeGSSUPToken (ec.client_authentication_token);
			String s = utf8decode (gssup.username);

			// The split is at the last '@', so "u@x@r" gives name "u@x" and domain "r". A username
			// without '@' gets the domain "default", which then has to match the configured
			// domain.
			int index = s.lastIndexOf ('@');
			String name;
			String domain;

			if (index == -1) {
				name  = s;
				domain = "default";
			} else {
				name  = s.substring (0, index);
				domain = s.substring (index+1);
			}

			// The domain must equal the policy's domain exactly; a null gssup_domain never
			// matches, so GSSUP logins fail when no domain is configured.
			if (!domain.equals (gssup_domain)) {
				returnContextError (info, 1, 1);
				throw new NO_PERMISSION ("bad domain");
			}
				
			String password = utf8decode (gssup.password);
			if (log.isDebugEnabled())
				log.debug("GSSUP initial context token name=" + name + "; realm=" + domain + "; password=****");
			try {
				Subject subject = SecurityContext.login(name, domain, password, false);
				
				// The subject is stored before the success reply is added, so a reply is only
				// marked complete once the subject is set.
				SecurityContext.setAuthenticatedSubject(subject);
				
				if (log.isDebugEnabled()) 
					log.debug("Login succeeded");
				
				returnCompleteEstablishContext (info);
			}
			catch (LoginException ex) 
			{
				log.error("Login failed", ex);
				// The error reply context is added before the exception, since nothing after the
				// throw runs; status 1,1 is used for every authentication failure here.
				returnContextError (info, 1, 1);
				throw new NO_PERMISSION ("login failed");
			}
			catch (Exception ex)
			{
				log.error("Exception occured: ", ex);
			}
			return;
		}
		
		// not supporting gssup?
		
		if (target_requires_gssup) {
			returnContextError (info, 1, 1);
			throw new NO_PERMISSION ("GSSUP authorization required");
		}
		
		// gssup delegation

		if (target_supports_gssup_identity &&
			ec.identity_token.discriminator() == 2) // ITTPrincipalName
		{
			if (log.isDebugEnabled()) 
				log.debug("accepting ITTPrincipalName");
			String s = decodeGSSExportedName (uncapsulateByteArray (ec.identity_token.principal_name()));

			if (log.isDebugEnabled()) 
				log.debug("establish ITTPrincipalName " + s);
			
			// Unlike the GSSUP branch, this splits at the first '@': "u@x@r" gives name "u" and
			// domain "x@r".
			int index = s.indexOf ('@');
			String name;
			String domain = "";
			
			if (index == -1) {
				name  = s;
				domain = "default";
			} else {
				name  = s.substring (0, index);
				domain = s.substring (index+1);
			}
			
			// With no configured domain any asserted domain is accepted; otherwise it must match
			// exactly.
			if (gssup_domain != null && !domain.equals (gssup_domain)) {
				returnContextError (info, 1, 1);
				log.warn("request designates wrong domain: " + s);
				throw new NO_PERMISSION ("bad domain");
			}
			// The asserted identity is trusted without a password: SecurityContext.delegate builds
			// the subject from name and domain alone.
			SecurityContext.setAuthenticatedSubject(SecurityContext.delegate (name, domain));
			returnCompleteEstablishContext (info);
		}
		
		// anonymous?
		
		else if (ec.identity_token.discriminator() == 1) // ITTAnonymous
		{
			if (log.isDebugEnabled()) 
				log.debug("accepting ITTAnonymous");
			try {
				// Anonymous login passes nulls and the anonymous flag; a failed login leaves the
				// current subject unchanged and the context is still reported as complete.
				Subject subject = SecurityContext.login(null, null, null, true);
				SecurityContext.setAuthenticatedSubject(subject);
			} catch (LoginException ex) {
				;
			}
			returnCompleteEstablishContext (info);
		}
		
		// x500 access?

		else if (target_supports_gssup_identity &&
			ec.identity_token.discriminator() == 8) // ITTDistinguishedName
		{
			if (log.isDebugEnabled()) 
				log.debug("accepting ITTDistinguishedName");
			// The DN travels as an encapsulated byte array (see encapsulateByteArray);
			// X500Principal parses the DER bytes and throws IllegalArgumentException on bad input,
			// handled below.
			byte[] barr = uncapsulateByteArray (ec.identity_token.dn());

			try {
				Subject subj = new Subject();
				subj.getPrincipals().add (new X500Principal(barr));
				SecurityContext.setAuthenticatedSubject(subj);
			}
			catch (IllegalArgumentException ex) 
			{
				if (log.isDebugEnabled())
					log.debug("cannot decode X500 name", ex);
				returnContextError (info, 1, 1);
				throw new NO_PERMISSION ("cannot decode X500 name");
			} 

			returnCompleteEstablishContext (info);
		}
		
		// fail
		
		else {
			// Status 2,1 distinguishes an unsupported identity token from the 1,1 used for
			// authentication failures.
			returnContextError (info, 2, 1);
			throw new NO_PERMISSION ("Unsupported IdentityToken");
		}
	}
	
	/**
	 * Returns a Complete Establish Context SAS message for the current request.
	 */
	void returnCompleteEstablishContext(ServerRequestInfo info)
	{
		// The reply is stateless: context id 0, not stateful and no final token, matching the only
		// kind of context acceptContext accepts.
		SASContextBody reply = new SASContextBody();
		CompleteEstablishContext cmesg = new CompleteEstablishContext();
		cmesg.client_context_id = 0;       // do not use a client context
		cmesg.context_stateful = false;
		cmesg.final_context_token = EMPTY_BARR;
		reply.complete_msg (cmesg);
		
		if (log.isDebugEnabled())
			log.debug("Adding SASContextBody, discriminator = " + reply.discriminator());
		
		// Passing true replaces an SAS reply context that is already present, so a later call wins
		// over an earlier one for the same reply.
		info.add_reply_service_context (encodeSASContextBody (reply), true);
	}
	
	/**
	 * Sends a ContextError with the given major and minor status on context id 0; callers always
	 * add it just before throwing NO_PERMISSION.
	 */
	void returnContextError (ServerRequestInfo info, int major, int minor)
	{
		SASContextBody reply = new SASContextBody();
		ContextError err = new ContextError();
		err.client_context_id = 0;
		err.major_status = major;
		err.minor_status = minor;
		err.error_token = EMPTY_BARR;
		reply.error_msg (err);
		
		if (log.isDebugEnabled())
			log.debug("Adding SASContextBody, discriminator = " + reply.discriminator());
		
		info.add_reply_service_context (encodeSASContextBody (reply), true);
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// A mechanism for keeping track of the condition of local calls. We
	// do this by using a stack: each time we send a request, we push a
	// boolean that tells us whether we have done a local call or not.
	// Later, when we receive a response, we pop the corresponding value.
	// See also server mechanism that grab this state directly (using 
	// peekIsLocal).
	//
	///////////////////////////////////////////////////////////////////////////

	static class LocalCallStatus {
		boolean isLocal;
		LocalCallStatus prev;

		LocalCallStatus (boolean v, LocalCallStatus p) 
		{
			isLocal = v; prev = p;
		}
		/**
		 * Holds the top node for the current thread; null means the stack is empty.
		 */
		static ThreadLocal status = new ThreadLocal ();
		static void pushIsLocal (boolean v) 
		{
			LocalCallStatus s = ( LocalCallStatus ) status.get();
			LocalCallStatus l = new LocalCallStatus (v, s);
			status.set (l);
		}
		/**
		 * An empty stack reads as false, which treats the call as remote.
		 */
		static boolean peekIsLocal () 
		{
			LocalCallStatus s = ( LocalCallStatus ) status.get();
			if ( s == null ) 
				return false;
			else 
				return s.isLocal;
		}
		/**
		 * Popping an empty stack returns false and changes nothing, so an extra pop is harmless.
		 */
		static boolean popIsLocal () 
		{
			LocalCallStatus s = ( LocalCallStatus ) status.get();
			if ( s == null ) 
				return false;
			status.set (s.prev);
			return s.isLocal;
		}
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	//
	//    Builds the CSIv2 security mechanism list component that is
	//    advertised in object references.
	//
	////////////////////////////////////////////////////////////////////////////

	@SuppressWarnings("unused")
	private TaggedComponent constructMechList2 (IORInfo info) 
	{
		short as_requires = (short) 0;
		short as_supports = (short) 0;
		int sas_requires  = 0;
		short sas_supports = (short) 0;
		com.obnefen.eas.api.d.a gpo;
		boolean on = false;
		String domain = null;
		
		try {
			MechanismPolicy gp = (MechanismPolicy)
				info.get_effective_policy(12); // MechanismPolicy type
			String[] ml = new String[0];
			ml = gp.mechanisms();
			if ( (ml.length != 0) )
				on = true;
		} catch ( INV_POLICY ex ) {
		}

		try {
			InvocationCredentialsPolicy gp = (InvocationCredentialsPolicy)
				info.get_effective_policy(13); // InvocationCredentialsPolicy type
			Credentials[] ml = new Credentials[0];
			ml = gp.creds();
			if ( (ml.length != 0) )
				on = true;
		} catch ( INV_POLICY ex ) {
		}

		try {
			gpo = (com.obnefen.eas.api.d.a)
				info.get_effective_policy(8080); // GSSUP policy type
			if (gpo.mode() == RequiresSupports.SecRequires) {
				as_requires |= 0x40; // EstablishTrustInClient
			}
			as_supports |= 0x40;
			domain = gpo.domain();
			on = true;
		} catch ( INV_POLICY ex ) {
		}

		try {
			DelegationDirectivePolicy dp = (DelegationDirectivePolicy)
				info.get_effective_policy(38); // DelegationDirectivePolicy type
			if (dp != null
				 && dp.delegation_directive() == DelegationDirective.Delegate) 
			{
				sas_supports |= 0x400; // DelegationByClient
				on = true;
			}
		} catch ( INV_POLICY ex ) {
		}

		if (!on)
			return null;
	
		CompoundSecMech mech = new CompoundSecMech();
		AS_ContextSec asm = new AS_ContextSec();
		asm.target_supports = as_supports;
		asm.target_requires = as_requires;

		if (as_supports != 0)
		{
			asm.client_authentication_mech = GSSUP_OID;	
			if (domain != null) 
				asm.target_name = GSS_ExportedName (domain);
			else asm.target_name = EMPTY_BARR;
		} 
		else
		{
			asm.target_name = EMPTY_BARR;
			asm.client_authentication_mech = EMPTY_BARR;
		}
	
		if (log.isDebugEnabled()) {
			log.debug ("AS.target_requires=" + as_requires);
			log.debug ("AS.target_supports=" + as_supports);
			log.debug ("SAS.target_requires=" + sas_requires);
			log.debug ("SAS.target_supports=" + sas_supports);
		}
		SAS_ContextSec sm = new SAS_ContextSec();
		sm.target_supports = sas_supports;
		sm.target_requires = (short) sas_requires;
		sm.privilege_authorities = new ServiceConfiguration[0];
				
		if (sas_supports != 0 && asm.target_name != EMPTY_BARR) 
		{
			sm.supported_naming_mechanisms = new byte[][] { GSSUP_OID };
			sm.supported_identity_types |= 2; // ITTPrincipalName
		} 
		else sm.supported_naming_mechanisms = new byte[0][];

		if (sas_supports != 0) 
		{
			// ITTAnonymous | ITTX509CertChain | ITTDistinguishedName
			sm.supported_identity_types |= 0xd;
		}
		
		mech.transport_mech = new TaggedComponent (0x22, EMPTY_BARR);
		mech.target_requires = ( short ) (as_requires | sas_requires);
		mech.as_context_mech = asm;
		mech.sas_context_mech = sm;
	
		CompoundSecMechList csml = new CompoundSecMechList
			(false, new CompoundSecMech[] { mech });
		OutputStream outs = com.obnefen.util.corba.CorbaUtil.create_encapsulated_output_stream();
		CompoundSecMechListHelper.write (outs, csml);
		byte[] data = com.obnefen.util.corba.CorbaUtil.extract_data (outs);
		TaggedComponent tag = new TaggedComponent (33, data); // TAG_CSI_SEC_MECH_LIST
		return tag;
	}

	/**
	 * Builds component 33 for a new object reference from two policies: type 8080 for GSSUP and
	 * type 38 for delegation. If neither is in effect, it returns null and no security component
	 * is added. Requires and supports bits go into the AS part, delegation bits into the SAS part.
	 * The result is one compound mechanism with transport tag 0x22 and empty transport data.
	 * Example: GSSUP with SecRequires and domain "d", no delegation: AS supports and requires
	 * 0x40, no naming mechanisms, identity types 0, and target_requires 0x40.
	 */
	private TaggedComponent constructMechList (IORInfo info) 
	{
		short as_requires = (short) 0;
		short as_supports = (short) 0;
		int sas_requires  = 0;
		short sas_supports = (short) 0;
		com.obnefen.eas.api.d.a gpo;
		boolean on = false;
		String domain = null;
	
		try {
			gpo = (com.obnefen.eas.api.d.a)
				info.get_effective_policy(8080); // GSSUP policy type
			// Requires implies supports: 0x40 is always set in as_supports and only added to
			// as_requires in SecRequires mode.
			if (gpo.mode() == RequiresSupports.SecRequires) {
				as_requires |= 0x40; // EstablishTrustInClient
			}
			as_supports |= 0x40;
			domain = gpo.domain();
			on = true;
		} catch ( INV_POLICY ex ) {
		}

		try {
			DelegationDirectivePolicy dp = (DelegationDirectivePolicy)
				info.get_effective_policy(38); // DelegationDirectivePolicy type
			if (dp != null
				 && dp.delegation_directive() == DelegationDirective.Delegate) 
			{
				sas_supports |= 0x400; // DelegationByClient
				on = true;
			}
		} catch ( INV_POLICY ex ) {
		}
		
		if (!on)
			return null;

		CompoundSecMech mech = new CompoundSecMech();
		AS_ContextSec asm = new AS_ContextSec();
		asm.target_supports = as_supports;
		asm.target_requires = as_requires;

		// Without GSSUP, the authentication mechanism and target name are left empty, which
		// getEstablishContext reads as "no AS mechanism" because the OID does not match.
		if (as_supports != 0)
		{
			asm.client_authentication_mech = GSSUP_OID;	
			if (domain != null) 
				asm.target_name = GSS_ExportedName (domain);
			else asm.target_name = EMPTY_BARR;
		} 
		else
		{
			asm.target_name = EMPTY_BARR;
			asm.client_authentication_mech = EMPTY_BARR;
		}

		if (log.isDebugEnabled()) {
			log.debug ("AS.target_requires=" + as_requires);
			log.debug ("AS.target_supports=" + as_supports);
			log.debug ("SAS.target_requires=" + sas_requires);
			log.debug ("SAS.target_supports=" + sas_supports);
		}
		SAS_ContextSec sm = new SAS_ContextSec();
		sm.target_supports = sas_supports;
		sm.target_requires = (short) sas_requires;
		sm.privilege_authorities = new ServiceConfiguration[0];
				
		// Delegation advertises GSSUP as the only naming mechanism and principal-name identity;
		// the next block adds the other identity bits, so with delegation the identity types are
		// 2|0xd = 0xf.
		if (sas_supports == 0) 
			sm.supported_naming_mechanisms = new byte[0][];
		else 
		{
			sm.supported_naming_mechanisms = new byte[][] { GSSUP_OID };
			sm.supported_identity_types |= 2; // ITTPrincipalName
		}


		if (sas_supports != 0) 
		{
			// ITTAnonymous | ITTX509CertChain | ITTDistinguishedName
			sm.supported_identity_types |= 0xd;
		}
		
		mech.transport_mech = new TaggedComponent (0x22, EMPTY_BARR);
		// sas_requires is never raised here, so this equals the AS requirement bits.
		mech.target_requires = ( short ) (as_requires | sas_requires);
		mech.as_context_mech = asm;
		mech.sas_context_mech = sm;
	
		CompoundSecMechList csml = new CompoundSecMechList
			(false, new CompoundSecMech[] { mech });
		OutputStream outs = com.obnefen.util.corba.CorbaUtil.create_encapsulated_output_stream();
		CompoundSecMechListHelper.write (outs, csml);
		byte[] data = com.obnefen.util.corba.CorbaUtil.extract_data (outs);
		// Tag 33 is the same component send_request reads back with get_effective_component.
		TaggedComponent tag = new TaggedComponent (33, data); // TAG_CSI_SEC_MECH_LIST
		return tag;
	}

	//--------------------------------------------------------------------------
	//
	//                       ior interception point
	//
	//    Here we advertise the security mechanism list in object
	//    references whose policies ask for GSSUP or delegation.
	//
	//--------------------------------------------------------------------------

	public void establish_components (IORInfo info)
	{
		try {
			TaggedComponent tag = constructMechList (info);
			// A null result (no GSSUP or delegation policy) leaves the reference without a
			// security component.
			if (tag != null)
				info.add_ior_component (tag);
			return;
		}
		catch (NullPointerException ex) {
			throw ex;
		}
	}

	/**
	 * Builds an exported GSS name: bytes 4, 1, 0 and the OID length, then the GSSUP OID, then a
	 * four-byte big-endian name length, then the UTF-8 name. For realm "abc": 8 + 3 + 8 = 19
	 * bytes, the length field at offsets 12 to 15 is 0,0,0,3, and the name occupies offsets 16 to
	 * 18.
	 */
	byte[] GSS_ExportedName (String realm)
	{
		final int GSS_EXPORTED_NAME_HDR_LENGTH = 8;

		byte[] s = utf8encode (realm);
		byte[] res = new byte [GSS_EXPORTED_NAME_HDR_LENGTH
				+ s.length + GSSUP_OID.length];

		res[0] = 4;
		res[1] = 1;
		res[2] = 0;
		res[3] = (byte) GSSUP_OID.length;

		for (int i = 0; i < GSSUP_OID.length; i++)
			res [4+i] = GSSUP_OID [i];

		int len = s.length;
		int p = 4 + GSSUP_OID.length;
		res [p+0] = (byte) ((len >> 24) & 0xFF);
		res [p+1] = (byte) ((len >> 16) & 0xFF);
		res [p+2] = (byte) ((len >>  8) & 0xFF);
		res [p+3] = (byte) ((len >>  0) & 0xFF);

		// p is already 12, so 4+p+i starts at offset 16, right after the four length bytes.
		for (int i = 0; i < len; i++)
			res [4+p+i] = s [i];

		return res;
	}

	/**
	 * Reverses GSS_ExportedName. It checks the minimum size, the four header bytes and the OID,
	 * and returns null on any mismatch. It then decodes UTF-8 from offset 16 to the end of the
	 * array. Callers must handle the null; getEstablishContext treats it as no target name.
	 */
	static String decodeGSSExportedName (byte[] res)
	{
		final int GSS_EXPORTED_NAME_HDR_LENGTH = 8;

		if (res.length < GSS_EXPORTED_NAME_HDR_LENGTH + GSSUP_OID.length) {
			log.debug("exported name too short len=" + res.length);
			return null;
		}
		if (res [0] != 4
			|| res [1] != 1 
			|| res [2] != 0
			|| res [3] != (byte) GSSUP_OID.length) 
		{
			log.debug("wrong name header");
			return null;
		}

		for (int i = 0; i < GSSUP_OID.length; i++)
		 	if (res [4+i] != GSSUP_OID [i]) {
				log.debug("wrong name OID @ " + i);
				return null;
			}

		int p = 4 + GSSUP_OID.length;
		int len = (res [p+0] << 24) & 0xFF000000
						| (res [p+1] << 16) & 0x0FF0000
						| (res [p+2] <<  8) & 0x00000FF00
						| (res [p+3] <<  0) & 0x00000000FF;
						
		String s;
		try {
			s = new String (res, p+4, res.length - (p+4), "UTF8");
			return s;
		} catch (UnsupportedEncodingException ex) {
			throw new INTERNAL (ex.getMessage());
		}
	}
}
