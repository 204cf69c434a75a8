/*
 * Adds CSIv2 security contexts to CORBA calls by acting as IOR, client and server interceptor at
 * once. When an IOR is created, it builds a one-element compound mechanism list from the object's
 * policies and stores it under tag 33. On the client, send_request reads that list from the
 * target's IOR and attaches a SAS EstablishContext. The context carries either a GSSUP
 * username/password token or an asserted principal name, both built from SecurityContext. On the
 * server, receive_request_service_contexts decodes that context, checks it against the object's
 * policies, sets the authenticated subject through SecurityContext and replies with
 * CompleteEstablishContext or ContextError. A per-thread stack of local-call flags, pushed in
 * send_request and popped in receive_reply, lets both sides skip co-located calls, and CDR
 * encoding goes through the Codec given at construction.
 */
package com.obnefen.eas.csi;

import com.sun.corba.ee.org.omg.CSI.AuthorizationElement;
import com.sun.corba.ee.org.omg.CSI.CompleteEstablishContext;
import com.sun.corba.ee.org.omg.CSI.ContextError;
import com.sun.corba.ee.org.omg.CSI.EstablishContext;
import com.sun.corba.ee.org.omg.CSI.IdentityToken;
import com.sun.corba.ee.org.omg.CSI.SASContextBody;
import com.sun.corba.ee.org.omg.CSI.SASContextBodyHelper;
import com.sun.corba.ee.org.omg.CSIIOP.AS_ContextSec;
import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMech;
import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMechList;
import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMechListHelper;
import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMechanismsHelper;
import com.sun.corba.ee.org.omg.CSIIOP.SAS_ContextSec;
import com.sun.corba.ee.org.omg.CSIIOP.ServiceConfiguration;
import com.sun.corba.ee.org.omg.GSSUP.InitialContextToken;
import com.sun.corba.ee.org.omg.GSSUP.InitialContextTokenHelper;
import com.obnefen.eas.security.SecurityContext;
import com.obnefen.eas.security.a_2;
import com.obnefen.util.f;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Category;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.OctetSeqHelper;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.IOP.CodecPackage.InvalidTypeForEncoding;
import org.omg.IOP.CodecPackage.TypeMismatch;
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
import org.omg.SecurityLevel2.DelegationDirectivePolicy;

/**
 * One local object serves all three interceptor roles, so a single instance and its Codec handle
 * IOR creation, outgoing requests and incoming requests.
 */
public class CsiInterceptor extends LocalObject implements ClientRequestInterceptor, ServerRequestInterceptor, IORInterceptor {

	private static final Category log = Category.getInstance(CsiInterceptor.class.getName());

	/**
	 * Zero-length value shared by every message built here, which always leaves the authorization
	 * token empty.
	 */
	static final AuthorizationElement[] EMPTY_AUTH_ELEMENT = new AuthorizationElement[0];
	/**
	 * Shared empty array for CSI fields that must be present but carry nothing, such as context
	 * tokens, error tokens and unused target names.
	 */
	static final byte[] EMPTY_BARR = new byte[0];
	/**
	 * Filled lazily by getOrb and left null until the first encoding that needs an Any.
	 */
	ORB orb;
	Codec codec;
	/**
	 * Compared with Arrays.equals against the mechanism and naming fields of the IOR, and copied
	 * into tokens and exported names; its length of 8 also sizes the exported-name header.
	 */
	static final byte[] GSSUP_OID = new byte[] { 6, 6, 103, -127, 2, 1, 1, 1 };

	CsiInterceptor(Codec codec) {
		this.codec = codec;
	}

	/**
	 * Fetches the default ORB from StateContext on first use and caches it; the check is not
	 * synchronized, so two threads may both perform the lookup.
	 */
	ORB getOrb() {
		if (orb == null) {
			orb = com.obnefen.eas.api.a.StateContext.getDefaultOrb();
		}

		return orb;
	}

	public String name() {
		return "SecurityService support";
	}

	public void destroy() {
	}
	
	/**
	 * Builds the outgoing SAS context from the first mechanism in the target's IOR and the
	 * caller's SecurityContext credentials; returns without adding a context whenever the target
	 * is local, unsecured, or no credentials exist.
	 */
	public void send_request(ClientRequestInfo info) throws ForwardRequest {
		boolean isLocal;
		org.omg.CORBA.Object target = info.effective_target();
		// Only ObjectImpl targets are checked for locality; the flag is pushed only when a reply
		// is expected, so it pairs with the pop in receive_reply.
		if (target instanceof ObjectImpl) {
			isLocal = ((ObjectImpl)target)._is_local();
			if (info.response_expected()) {
				LocalCallStack.pushIsLocal(isLocal);
			}
			if (isLocal) {
				return;
			}
		}
	
		CompoundSecMechList mechlist = null;
		CompoundSecMech mech = null;
		boolean target_requires = false;
		boolean target_supports = false;

		try {
			{
				/* Decode the security mechanism list from the IOR component
				 * (33 = TAG_CSI_SEC_MECH_LIST).
				*/
				byte[] encodedSecurityDescription = info.get_effective_component(33).component_data;
				// get_effective_component raises BAD_PARAM when the IOR has no tag-33 component;
				// the catch below treats that as a target without security.
				Any any = codec.decode_value(encodedSecurityDescription,
						CompoundSecMechListHelper.type());
			
				/* Extract the security mechanism list.
				*/
				mechlist = CompoundSecMechListHelper.extract(any);
			}

			if (mechlist.mechanism_list.length==0) {
				log.debug("empty sec mech list");
				return;
			}
			// Only the first mechanism is used; any later alternatives in the list are ignored.
			mech = mechlist.mechanism_list[0];
		}
		catch (BAD_PARAM bp) {
			log.debug("no security mechanism");
			return;
		}
		catch (UserException t) {
			MARSHAL m = new MARSHAL("cannot decode local security descriptor", 0, CompletionStatus.COMPLETED_NO);
			m.initCause(t);
			throw m;
		}

		log.debug("transport_mech tag = " + mech.transport_mech.tag);
		
		AS_ContextSec as_context_mech = null;
		as_context_mech = mech.as_context_mech;

		/* check mech type */
		if (as_context_mech!=null
				&& Arrays.equals(GSSUP_OID, as_context_mech.client_authentication_mech)) {
			// The 0x40 bits of the AS requires and supports masks are read only when the
			// mechanism's authentication OID equals GSSUP_OID; otherwise both flags stay false.
			target_requires = (as_context_mech.target_requires & 0x40) != 0;
			target_supports = (as_context_mech.target_supports & 0x40) != 0;
			
			// The decoded name is used only for logging and is null when the exported name is
			// malformed.
			String name = decodeGSSExportedName(as_context_mech.target_name);
			if (log.isDebugEnabled()) {
				log.debug("decoded target name = " + name);
			}
		}

		boolean target_supports_identity = false;
		boolean target_supports_certificate = false;
		// Without AS support, the target is accepted only if its SAS part takes a GSSUP principal
		// name (identity bit 2 under a GSSUP naming mechanism) or a certificate (bit 8).
		if (!target_supports) {
			SAS_ContextSec sas = mech.sas_context_mech;
			for (int i = 0, l = sas.supported_naming_mechanisms.length; i < l; i++) {
				if (Arrays.equals(GSSUP_OID, sas.supported_naming_mechanisms[i])) {
					if ((sas.supported_identity_types & 2) != 0) {
						target_supports_identity = true;
						log.debug("target supports GSSUP identity delegation");
					}
					break;
				}
			}
			// The certificate bit is tested even when no naming mechanism matched GSSUP_OID.
			if ((sas.supported_identity_types & 8) != 0) {
				target_supports_certificate = true;
			}
			if (!target_supports_identity && !target_supports_certificate) {
				if (log.isDebugEnabled()) {
					log.debug("target supports security, but not GSSUP/X500");
				}
				return;
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug("AS SPEC: target_supports="+target_supports+" target_requires="+target_requires);
			}
		}
		
		// No credentials means the call proceeds with no security context at all rather than
		// failing here.
		a_2 authenticationInfo = SecurityContext.getAuthenticationInfo();
		
		if (authenticationInfo == null) {
			if (log.isDebugEnabled()) {
				log.debug("no auth info");
			}
			return;
		}
		String username = authenticationInfo.getPrincipalName();
		String domain = authenticationInfo.getRealm();
		String password = authenticationInfo.getPassword();

		SASContextBody ctx = new SASContextBody();

		EstablishContext msg = new EstablishContext();
		// Id 0 marks a stateless context; the server's acceptContext rejects any non-zero id.
		msg.client_context_id = 0;
		msg.authorization_token = EMPTY_AUTH_ELEMENT;

		// Principal and realm are joined with '@'; for example "user" and "realm" become
		// "user@realm", which the server splits again at the '@'.
		String name = username + "@" + domain;

		// An identity-assertion token is sent only when the SAS part allows GSSUP principal names;
		// every other case reaching here, including AS support, sends the username/password token.
		if (target_supports_identity) {
			msg.client_authentication_token = EMPTY_BARR;
			IdentityToken idt = new IdentityToken();
			// The exported name is wrapped once more as a CDR octet sequence; acceptContext
			// unwraps it with OctetSeqHelper before decoding the exported name.
			idt.principal_name(encapsulateByteArray(GSS_ExportedName(name)));
			msg.identity_token = idt;
			if (log.isDebugEnabled()) {
				log.debug("send_request, name: \"" + name + "\"");
			}
		} else {
			InitialContextToken itc = new InitialContextToken();
			// The username carries the realm suffix, and a null password becomes an empty array
			// through utf8encode.
			itc.username = utf8encode(name);
			itc.target_name = GSS_ExportedName(domain);
			itc.password = utf8encode(password);
			msg.client_authentication_token = encodeGSSUPToken(itc);
			IdentityToken idt = new IdentityToken();
			idt.absent(true);
			msg.identity_token = idt;
			if (log.isDebugEnabled()) {
				log.debug("send_request, name: \"" + name + "\"");
			}
		}
		
		ctx.establish_msg(msg);
		
		// Passing true replaces any SAS context already on the request instead of raising an error
		// for a duplicate id.
		info.add_request_service_context(encodeSASContextBody(ctx), true);
	}
	
	public void send_poll(ClientRequestInfo info) {
	}

	/**
	 * Pops the local-call flag pushed by send_request, then only logs reply contexts that a server
	 * should never send.
	 */
	public void receive_reply(ClientRequestInfo info) {
		// ignore local calls
		if (LocalCallStack.popIsLocal()) {
			return;
		}

		ServiceContext sc;
		try {
			// get_reply_service_context raises BAD_PARAM when the reply has no SAS context, which
			// is treated as nothing to check.
			sc = info.get_reply_service_context(15);
		} catch (BAD_PARAM e) {
			sc = null;
		}
		
		SASContextBody ctx=null;
		if (sc != null) {
			ctx = decodeSASContextBody(sc);
			switch (ctx.discriminator()) {
			case 0: // MTEstablishContext
			case 5: // MTMessageInContext
				log.error("Unexpected message of type " + ctx.discriminator());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Routed through receive_reply so the local-call flag is popped on exceptional outcomes too.
	 */
	public void receive_exception(ClientRequestInfo info) throws ForwardRequest {
		if (log.isDebugEnabled()) {
			log.debug("receive_exception");
		}
		receive_reply(info);
	}

	/**
	 * Routed through receive_reply for the same pop as a normal reply.
	 */
	public void receive_other(ClientRequestInfo info) throws ForwardRequest {
		if (log.isDebugEnabled()) {
			log.debug("receive_other");
		}
		receive_reply(info);
	}

	public void receive_request_service_contexts(ServerRequestInfo info)
			throws ForwardRequest {
		
		receive_request_service_contexts0(info);
	}
	
	/**
	 * Reads the object's GSSUP and delegation policies, then requires, accepts or rejects the
	 * incoming SAS context; a missing context is allowed unless the policy requires
	 * authentication.
	 */
	public void receive_request_service_contexts0(ServerRequestInfo info)
			throws ForwardRequest {
		
		if (log.isDebugEnabled()) {
			log.debug("receive_request_service_contexts " + info.operation());
		}
		
		// Reads, without removing, the top flag that send_request pushed on this same thread; with
		// no entry it reports false.
		if (LocalCallStack.peekIsLocal()) {
			if (log.isDebugEnabled()) {
				log.debug("local call");
			}
			return;
		}

	    // skip container stuff:
		if (f.isRunningAsClientContainer()) {
			return;
		}

		// These defaults apply when no policy is present: nothing supported, nothing required and
		// no domain to match.
		boolean supported = false;
		boolean required = false;
		String niceDomain = null;

		try { // this may fail if the server doesn't support security
			// Policy type 8080 is cast to the package's a type, which supplies mode() and
			// domain(); get_server_policy raises INV_POLICY when the object has no such policy.
			com.obnefen.eas.api.d.a AS2Policy
				= (com.obnefen.eas.api.d.a)info.get_server_policy(8080);
			if (AS2Policy == null) {
				if (log.isDebugEnabled()) {
					log.debug("null GSSUPPolicy");
				}
			}
			else {
				supported = true;
				if (AS2Policy.mode() == RequiresSupports.SecRequires) {
					required = true;
				}
				niceDomain = AS2Policy.domain();
			}
		}
		catch (INV_POLICY policy) {
			if (log.isDebugEnabled()) {
				log.debug("no GSSUPPolicy");
			}
		}

		boolean support_identity = false;
		try {
			// Identity assertion is accepted only when policy type 38 asks for
			// DelegationDirective.Delegate.
			DelegationDirectivePolicy delegationPolicy =  (DelegationDirectivePolicy) info.get_server_policy(38);
			if (delegationPolicy != null) {
				if (delegationPolicy.delegation_directive() == DelegationDirective.Delegate) {
					support_identity = true;
				}
			}
		} catch (INV_POLICY ip) {}

		if (log.isDebugEnabled()) {
			log.debug("support gssup authorization: "+supported);
			log.debug("require gssup authorization: "+required);
			log.debug("support gssup identity: "+support_identity);
		}

		// Get service contexts (15 = SAS service context id)
		ServiceContext sc;
		try {
			// BAD_PARAM here means the request carried no SAS context.
			sc = info.get_request_service_context(15);
		} catch (BAD_PARAM e) {
			sc = null;
		}
		if (log.isDebugEnabled()) {
			log.debug("Received request service context: "+sc);
		}

		// This check must come before decoding, because a required policy with no context
		// otherwise lets the request through unauthenticated.
		if (required && sc == null) {
			throw new NO_PERMISSION("GSSUP authorization required (missing SAS EstablishContext message)");
		}

		SASContextBody ctx = null;
		if (sc != null) {
			ctx = decodeSASContextBody(sc);
			if (log.isDebugEnabled()) {
				log.debug("received request of type "+ctx.discriminator());
			}

			// Only EstablishContext is processed; CompleteEstablishContext, ContextError and
			// MessageInContext are rejected with NO_PERMISSION, and other discriminators are
			// ignored.
			switch (ctx.discriminator()) {
			case 0: // MTEstablishContext
				if (log.isDebugEnabled()) {
					log.debug("MTEstablishContext");
				}
				acceptContext(info, ctx.establish_msg(), supported, required,support_identity,niceDomain);
				break;

			case 1: // MTCompleteEstablishContext
			case 4: { // MTContextError
				log.error("Unexpected message of type "+ctx.discriminator());
				throw new NO_PERMISSION("unexpected SAS message");
			}

			case 5: // MTMessageInContext
				if (log.isDebugEnabled()) {
					log.debug("MTMessageInContext");
				}
				throw new NO_PERMISSION("Stateful SAS not supported");

			default:
				break;
			}
		}
	}

	
	public void receive_request(ServerRequestInfo info) throws ForwardRequest {
	}
	
	public void send_reply(ServerRequestInfo info) {
		if (LocalCallStack.peekIsLocal()) {
			// ignore local calls
			return;
		}
	}
	
	public void send_exception(ServerRequestInfo info) throws ForwardRequest {
		send_reply(info);
	}
	
	public void send_other(ServerRequestInfo info) throws ForwardRequest {
		send_reply(info);
	}

	/**
	 * Writes the body with its helper and reads it back into an Any so that the Any holds the
	 * value under the right typecode, then encodes it as the data of SAS context 15.
	 */
	ServiceContext encodeSASContextBody(SASContextBody ctx) {
		Any any = getOrb().create_any();
		OutputStream out = any.create_output_stream();
		any.type(SASContextBodyHelper.type());
		SASContextBodyHelper.write(out, ctx);
		any.read_value(out.create_input_stream(), SASContextBodyHelper.type());
		
		byte[] buf;
		try {
			buf = codec.encode_value(any);
		} catch (UserException t) {
			MARSHAL m = new MARSHAL("cannot encode local security descriptor", 0, CompletionStatus.COMPLETED_NO);
			m.initCause(t);
			throw m;
		}
		return new ServiceContext(15, buf);
	}
	
	/**
	 * Decode failures surface as INTERNAL carrying only the Codec's message.
	 */
	SASContextBody decodeSASContextBody(ServiceContext sc) {
		Any any = null;
		try {
			any = codec.decode_value(sc.context_data, SASContextBodyHelper.type());
		} catch (FormatMismatch e) {
			throw new INTERNAL(e.getMessage());
		} catch (TypeMismatch e) {
			throw new INTERNAL(e.getMessage());
		}
		return SASContextBodyHelper.extract(any);
	}

	/**
	 * Decodes the component data with the CompoundSecMechanisms typecode and extracts it as a
	 * list; FormatMismatch and TypeMismatch reach the caller unchanged.
	 */
	CompoundSecMechList decodeCompoundSecMechList(TaggedComponent tc) throws FormatMismatch, TypeMismatch {
		Any any = codec.decode_value(tc.component_data,
				CompoundSecMechanismsHelper.type());
		return CompoundSecMechListHelper.extract(any);
	}

	/**
	 * A null string yields the shared empty array, so a missing password still produces a valid
	 * token field.
	 */
	byte [] utf8encode(String s) {
		if (s==null) {
			return EMPTY_BARR;
		}
		try {
			return s.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new INTERNAL(e.getMessage());
		}
	}

	String utf8decode(byte[] b) {
		try {
			return new String(b, "UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new INTERNAL(e.getMessage());
		}
	}

	/**
	 * Wraps raw bytes as a Codec-encoded octet sequence, the form that acceptContext unwraps from
	 * an ITTPrincipalName.
	 */
	byte[] encapsulateByteArray(byte[] buf) {
		Any any = getOrb().create_any();
		OctetSeqHelper.insert(any, buf);
		try {
			return codec.encode_value(any);
		} catch (InvalidTypeForEncoding t) {
			MARSHAL m = new MARSHAL("cannot encode security descriptor", 0, CompletionStatus.COMPLETED_NO);
			m.initCause(t);
			throw m;
		}
	}

	/**
	 * Produces 0x60, a length, GSSUP_OID and then the CDR-encoded token, where the length counts
	 * the OID plus the CDR bytes; the length is written as 7-bit groups with the high bit marking
	 * that another byte follows.
	 */
	byte[] encodeGSSUPToken(InitialContextToken msg) {
		Any any = getOrb().create_any();
		OutputStream out = any.create_output_stream();
		any.type(InitialContextTokenHelper.type());
		InitialContextTokenHelper.write(out, msg);
		any.read_value(out.create_input_stream(), InitialContextTokenHelper.type());

		byte[] buf;
		try {
			buf = codec.encode_value(any);
		} catch (InvalidTypeForEncoding t) {
			MARSHAL m = new MARSHAL("cannot encode security descriptor", 0, CompletionStatus.COMPLETED_NO);
			m.initCause(t);
			throw m;
		}
		int contextDataLength = buf.length;
		int length = GSSUP_OID.length + contextDataLength;

		byte[] rslt;
		// For example, 40 CDR bytes give length 48 and a 50-byte result: 0x60, 48, the 8 OID
		// bytes, then the data.
		if (length < 128) {
			rslt = new byte[length + 2];
			rslt[0] = 0x60;
			rslt[1] = (byte)length;
			System.arraycopy(GSSUP_OID, 0, rslt, 2, GSSUP_OID.length);
			System.arraycopy(buf, 0, rslt, 2 + GSSUP_OID.length, buf.length);
		} else {
			// For example, length 200 gives 0x81 (0x80 | 200 >> 7) and 72 (200 & 0x7f), which
			// decodeGSSUPToken reads back as (1 << 7) | 72 = 200.
			if (length < 16384) {
				rslt = new byte[length + 3];
				rslt[0] = 0x60;
				rslt[1] = (byte)(0x80 | length >> 7);
				rslt[2] = (byte)(length & 0x7f);
				System.arraycopy(GSSUP_OID, 0, rslt, 3, GSSUP_OID.length);
				System.arraycopy(buf, 0, rslt, 3 + GSSUP_OID.length, buf.length);
			} else {
				if (length < 2097152) {
					rslt = new byte[length + 4];
					rslt[0] = 0x60;
					rslt[2] = (byte)(0x80 | (0x7f & length >> 14));
					rslt[1] = (byte)(0x80 | (0x7f & length >> 7));
					rslt[3] = (byte)(length & 0x7f);
					System.arraycopy(GSSUP_OID, 0, rslt, 4, GSSUP_OID.length);
					System.arraycopy(buf, 0, rslt, 4 + GSSUP_OID.length, buf.length);
				} else {
					// Tokens of 2097152 bytes or more, counting the OID, are refused.
					throw new INTERNAL("user/password too long");
				}
			}
		}
		return rslt;
	}

	/**
	 * Reverses encodeGSSUPToken: reads the 7-bit length groups, checks that they account for
	 * exactly the rest of the buffer, checks the OID and decodes what remains.
	 */
	InitialContextToken decodeGSSUPToken(byte[] buf) {
		if (buf[0] != 0x60) {
			throw new MARSHAL("Invalid Token");
		}
		int i = 1;
		int len = 0;
		do {
			byte b = buf[i++];
			len = (len << 7) | (b & 0x7f);
			if ((b & 0x80) != 0x80) break;
		} while (true);

		// With i just past the length bytes, len + i must equal the buffer size; a token with
		// trailing or missing bytes fails as MARSHAL.
		if (len + i != buf.length) {
			throw new MARSHAL("Bad Token Size");
		}
		// A well-formed token with a different OID is refused as NO_PERMISSION rather than
		// MARSHAL.
		for (int j = 0; j < GSSUP_OID.length; j++) {
			if (buf[i + j] != GSSUP_OID[j]) {
				throw new NO_PERMISSION("Not GSSUP_OID");
			}
		}
		i += GSSUP_OID.length;
		byte[] ictBuf = new byte[buf.length - i];
		System.arraycopy(buf, i, ictBuf, 0, buf.length - i);

		try {
			return InitialContextTokenHelper.extract(
					codec.decode_value(ictBuf, InitialContextTokenHelper.type()));
		} catch (UserException t) {
			MARSHAL m = new MARSHAL("cannot decode local security descriptor", 0, CompletionStatus.COMPLETED_NO);
			m.initCause(t);
			throw m;
		}
	}

	/**
	 * Tries the cases in a fixed order: GSSUP username/password, then rejection if authentication
	 * is required, then principal name, anonymous, and distinguished name. Each accepted case sets
	 * the subject and adds CompleteEstablishContext; each rejected case adds ContextError and
	 * throws NO_PERMISSION.
	 */
	void acceptContext(ServerRequestInfo info, EstablishContext msg, boolean supported, boolean required, boolean support_identity, String niceDomain) {
		// Only stateless contexts (id 0) are handled; any other id is refused before looking at
		// tokens.
		if (msg.client_context_id != 0) {
			String errmsg = "Stateful security contexts not supported";
			log.error(errmsg);
			throw new NO_PERMISSION(errmsg);
		}

		if (log.isDebugEnabled()) {
			log.debug("accepting context...");
		}

		// identity token type 0 = ITTAbsent
		if (supported && msg.identity_token.discriminator() == 0 && msg.client_authentication_token.length > 0) {
			// decode info from message
			InitialContextToken token = decodeGSSUPToken(msg.client_authentication_token);
			String username = utf8decode(token.username);
			// The last '@' separates the realm, so "user@corp@realm" gives user "user@corp" and
			// realm "realm"; a name with no '@' gets realm "default".
			int at = username.lastIndexOf('@');
			String domain;
			if (at == -1) {
				domain = "default";
			} else {
				domain = username.substring(at + 1);
				username = username.substring(0, at);
			}

			// The realm must equal the policy domain exactly, so a name without '@' passes only
			// when that domain is "default".
			if (!domain.equals(niceDomain)) {
				returnContextError(info, 1, 1);
				throw new NO_PERMISSION("bad domain: \"" + domain + "\"");
			}

			String password = utf8decode(token.password);

			if (log.isDebugEnabled()) {
				log.debug("GSSUP initial context token name=" + username + "; realm=" + domain);
			}

			try {
				// The final argument false requests a named login; the anonymous case below passes
				// true with null credentials.
				Subject subject = SecurityContext.login(username, domain, password, false);
				SecurityContext.setAuthenticatedSubject(subject);
				if (log.isDebugEnabled()) {
					log.debug("Login succeeded");
				}
				returnCompleteEstablishContext(info);
			} catch (LoginException e) {
				log.error("Login failed", e);
				returnContextError(info, 1, 1);
				throw new NO_PERMISSION("login failed");
			} catch (Exception e) {
				log.error("Exception occured: ", e);
			}
		} else if (required) {
			// When authentication is required but no usable GSSUP token arrived, every other
			// identity type is refused here.
			returnContextError(info, 1, 1);
			throw new NO_PERMISSION("GSSUP authorization required");
		} else if (support_identity && msg.identity_token.discriminator() == 2) { // ITTPrincipalName
			if (log.isDebugEnabled()) {
				log.debug("accepting ITTPrincipalName");
			}
			// The principal name holds an octet sequence wrapped by the Codec, as built by
			// encapsulateByteArray on the client.
			byte[] nameBuf = msg.identity_token.principal_name();
			Any any;
			try {
				any = codec.decode_value(nameBuf, OctetSeqHelper.type());
			} catch (UserException t) {
				MARSHAL m = new MARSHAL("cannot decode security descriptor", 0, CompletionStatus.COMPLETED_NO);
				m.initCause(t);
				throw m;
			}
			String name = decodeGSSExportedName(OctetSeqHelper.extract(any));
			if (log.isDebugEnabled()) {
				log.debug("establish ITTPrincipalName " + name);
			}

			// Unlike the GSSUP case, this splits at the first '@', so "user@corp@realm" gives user
			// "user" and domain "corp@realm".
			int at = name.indexOf('@');
			String username;
			String domain;
			if (at == -1) {
				username = name;
				domain = "default";
			} else {
				username = name.substring(0, at);
				domain = name.substring(at + 1);
			}

			// The domain is checked only when the policy gives one; with no policy domain any
			// asserted domain is accepted.
			if (niceDomain!=null && !domain.equals(niceDomain)) {
				returnContextError(info, 1, 1);
				log.warn("request designates wrong domain: " + name);
				throw new NO_PERMISSION("bad domain");
			}

			// No password is checked in this case: the subject comes from SecurityContext.delegate
			// for the asserted name.
			Subject subject = SecurityContext.delegate(username, domain);
			SecurityContext.setAuthenticatedSubject(subject);
			returnCompleteEstablishContext(info);
		} else if (msg.identity_token.discriminator() == 1) { // ITTAnonymous
			if (log.isDebugEnabled()) {
				log.debug("accepting ITTAnonymous");
			}
			try {
				// The subject is set only if the anonymous login succeeds;
				// CompleteEstablishContext is returned either way.
				SecurityContext.setAuthenticatedSubject(SecurityContext.login(null, null, null, true));
			} catch (LoginException e) {
				// a failed anonymous login is ignored
			}
			returnCompleteEstablishContext(info);
		} else if (support_identity && msg.identity_token.discriminator() == 8) { // ITTDistinguishedName
			if (log.isDebugEnabled()) {
				log.debug("accepting ITTDistinguishedName");
			}
			byte[] dnBuf = msg.identity_token.dn();
			Any any;
			try {
				any = codec.decode_value(dnBuf, OctetSeqHelper.type());
			} catch (UserException t) {
				MARSHAL m = new MARSHAL("cannot encode security descriptor", 0, CompletionStatus.COMPLETED_NO);
				m.initCause(t);
				throw m;
			}
			byte[] buf = OctetSeqHelper.extract(any);
			try {
				Subject subject = new Subject();
				// X500Principal parses the bytes as a DER distinguished name and throws
				// IllegalArgumentException when the encoding is malformed.
				subject.getPrincipals().add(new X500Principal(buf));
				SecurityContext.setAuthenticatedSubject(subject);
			} catch (IllegalArgumentException e) {
				if (log.isDebugEnabled()) {
					log.debug("cannot decode X500 name", e);
				}
				returnContextError(info, 1, 1);
				throw new NO_PERMISSION("cannot decode X500 name");
			}
			returnCompleteEstablishContext(info);
		} else {
			// Unsupported identity types get major status 2, unlike the status 1 used for the
			// other rejections.
			returnContextError(info, 2, 1);
			throw new NO_PERMISSION("Unsupported IdentityToken");
		}
	}

	/**
	 * Stateless success reply: context id 0, not stateful, empty final token, attached to the
	 * reply as SAS context 15.
	 */
	void returnCompleteEstablishContext(ServerRequestInfo info) {

		SASContextBody resp = new SASContextBody();
		CompleteEstablishContext completemsg = new CompleteEstablishContext();
		completemsg.client_context_id = 0;
		completemsg.context_stateful =false;
		completemsg.final_context_token = EMPTY_BARR;
		resp.complete_msg(completemsg);
		if (log.isDebugEnabled()) {
			log.debug("Adding SASContextBody, discriminator = " + resp.discriminator());
		}
		info.add_reply_service_context(encodeSASContextBody(resp), true);
	}

	/**
	 * The error reply is added before the caller throws NO_PERMISSION, so the client receives the
	 * SAS ContextError along with the exception.
	 */
	void returnContextError(ServerRequestInfo info, int major_status, int minor_status) {
		SASContextBody resp = new SASContextBody();
		ContextError errmsg = new ContextError();
		errmsg.client_context_id = 0;
		errmsg.major_status = major_status;
		errmsg.minor_status = minor_status;
		errmsg.error_token = EMPTY_BARR;
		resp.error_msg(errmsg);
		if (log.isDebugEnabled()) {
			log.debug("Adding SASContextBody, discriminator = " + resp.discriminator());
		}
		info.add_reply_service_context(encodeSASContextBody(resp), true);
	}

	
	// Per-thread stack of flags telling whether the current request is a local call
	static class LocalCallStack {
		/**
		 * Flag recorded by send_request for one outstanding request.
		 */
		boolean isLocal;
		LocalCallStack prev;
		
		LocalCallStack(boolean isLocal, LocalCallStack prev) {
			this.isLocal = isLocal;
			this.prev = prev;
		}

		/**
		 * Holds the top node for each thread; nodes are linked through prev, so nested calls on
		 * one thread stack their flags independently of other threads.
		 */
		static ThreadLocal status = new ThreadLocal();

		/**
		 * Pushes a new top node linked to the current one, which may be null.
		 */
		static void pushIsLocal(boolean isLocal) {
			LocalCallStack top = (LocalCallStack) status.get();
			status.set(new LocalCallStack(isLocal, top));
		}

		/**
		 * Returns the top flag without removing it, or false for an empty stack.
		 */
		static boolean peekIsLocal() {
			LocalCallStack top = (LocalCallStack) status.get();
			return (top == null) ? false : top.isLocal;
		}

		/**
		 * Returns and removes the top flag; an empty stack reports false and stays empty.
		 */
		static boolean popIsLocal() {
			LocalCallStack top = (LocalCallStack) status.get();
			if (top == null) {
				return false;
			}
			status.set(top.prev);
			return top.isLocal;
		}
	}
	
	/**
	 * Derives AS and SAS masks from the object's GSSUP and delegation policies and encodes them as
	 * a one-mechanism list under tag 33; returns null when neither policy applies, so no component
	 * is added.
	 */
	private TaggedComponent constructMechList(IORInfo info) {
		short as_target_requires = 0;
		short as_target_supports = 0;
		int sas_target_requires = 0;
		short sas_target_supports = 0;
		
		boolean found_something = false;
		String domain = null;

		// check AS object-specific policies
		try {
			// get_effective_policy raises INV_POLICY when the object has no policy of this type,
			// which leaves the AS masks at zero.
			com.obnefen.eas.api.d.a AS2Policy
			 = (com.obnefen.eas.api.d.a)info.get_effective_policy(8080);
			if (AS2Policy.mode() == RequiresSupports.SecRequires) {
				as_target_requires |= 0x40;
			}
			as_target_supports |= 0x40;
			domain = AS2Policy.domain();
			found_something = true;
		}
		catch (INV_POLICY policy) {}

		// check SAS object-specific policies
		try {
			DelegationDirectivePolicy delegationPolicy
			 = (DelegationDirectivePolicy) info.get_effective_policy(38);
			if (delegationPolicy != null) {
				if (delegationPolicy.delegation_directive() == DelegationDirective.Delegate) {
					// Set only for DelegationDirective.Delegate; any other directive leaves SAS
					// support off and does not count as a found policy.
					sas_target_supports |= 0xc00; // identity assertion bits
					found_something = true;
				}
			}
		} catch (INV_POLICY ip) {}

		if (!found_something) return null;

		CompoundSecMech mech = new CompoundSecMech();

		/* Transport Mechanisms (34 = TAG_NULL_TAG).
		*/
		mech.transport_mech = new TaggedComponent(34, EMPTY_BARR);


		/* Authentication Service Mechanisms.
		*/
		AS_ContextSec as = new AS_ContextSec();

		// These masks are the ones send_request on a client reads through its 0x40 tests.
		as.target_supports = as_target_supports;
		as.target_requires = as_target_requires;

		// A GSSUP OID and a target name are advertised only when AS is supported; the target name
		// is the exported name of the policy domain, or empty when that domain is null.
		if (as_target_supports != 0) {
			as.client_authentication_mech = GSSUP_OID;
			if (domain != null) {
				as.target_name = GSS_ExportedName(domain);
			} else {
				as.target_name = EMPTY_BARR;
			}
		} else {
			as.target_name = EMPTY_BARR;
			as.client_authentication_mech = EMPTY_BARR;
		}

		if (log.isDebugEnabled()) {
			log.debug("AS.target_requires=" + as_target_requires);
			log.debug("AS.target_supports=" + as_target_supports);
			log.debug("SAS.target_requires=" + sas_target_requires);
			log.debug("SAS.target_supports=" + sas_target_supports);
		}
		
		/* SAS Mechanisms.
		*/
		SAS_ContextSec sas = new SAS_ContextSec();

		sas.target_supports = sas_target_supports;
		sas.target_requires = (short)sas_target_requires;

		sas.privilege_authorities = new ServiceConfiguration[0];
		// GSSUP_OID is always listed as a naming mechanism, which send_request checks before
		// trusting identity bit 2.
		sas.supported_naming_mechanisms = new byte[][] { GSSUP_OID };
		
		// ITTAnonymous
		sas.supported_identity_types = 1;
		if (as_target_supports != 0) {
			sas.supported_identity_types |= 0;
		}
		// Identity bits 0xe are added only when delegation is enabled; send_request tests bits 2
		// and 8 of this mask.
		if (sas_target_supports != 0) {
			// identity assertion token types
			sas.supported_identity_types |= 0xe;
		}
		// The compound requirement combines the AS and SAS masks, and the SAS mask is always zero
		// here.
		mech.target_requires = (short) (as_target_requires | sas_target_requires);
		mech.as_context_mech = as;
		mech.sas_context_mech = sas;

		/* The compound mechanism list with one element.
		*/
		CompoundSecMechList mechlist
		= new CompoundSecMechList(false, new CompoundSecMech[] { mech });
		
		/* Now insert it in an Any.
		*/
		Any any = getOrb().create_any();
		CompoundSecMechListHelper.insert(any, mechlist);

		/* Create a tagged component from the any.
		*/
		byte[] value;
	
		try {
			value = codec.encode_value(any);
		} catch (InvalidTypeForEncoding t) {
			MARSHAL m = new MARSHAL("cannot encode security descriptor", 0, CompletionStatus.COMPLETED_NO);
			m.initCause(t);
			throw m;
		}

		// 33 = TAG_CSI_SEC_MECH_LIST
		return new TaggedComponent(33, value);
	}

	/**
	 * Adds the mechanism list to each new IOR when constructMechList produces one; objects without
	 * either policy get no tag-33 component.
	 */
	public void establish_components(IORInfo info) {
		try {
			TaggedComponent tc = constructMechList(info);
			if (tc != null) {
				info.add_ior_component(tc);
			}
		} catch (NullPointerException e) {
			throw e;
		}
	}
	
	/**
	 * Builds a header of 0x04 0x01, a two-byte OID length (0x00, 8), the OID, a four-byte
	 * big-endian name length and the UTF-8 name; for example, "realm" (5 bytes) gives 4 + 8 + 4 +
	 * 5 = 21 bytes with length bytes 0, 0, 0, 5.
	 */
	byte[] GSS_ExportedName(String name) {
		byte buf[] = utf8encode(name);
		byte rslt[] = new byte[4 + 4 + buf.length + GSSUP_OID.length];
		rslt[0] = 0x04; rslt[1] = 0x01; rslt[2] = 0x00;
		rslt[3] = (byte)GSSUP_OID.length;
		for (int i=0; i<GSSUP_OID.length; i++) rslt[4+i] = GSSUP_OID[i];
		int j=4+GSSUP_OID.length;
		int len = buf.length;
		rslt[j++] = (byte)((len>>24)&0xff);
		rslt[j++] = (byte)((len>>16)&0xff);
		rslt[j++] = (byte)((len>>8)&0xff);
		rslt[j++] = (byte)((len>>0)&0xff);
		for (int i=0; i<len; i++) {
			rslt[j++] = buf[i];
		}
		return rslt;
	}

	/**
	 * Returns null, instead of throwing, for buffers shorter than 16 bytes or with a wrong header
	 * or OID, so callers must allow for a null name.
	 */
	String decodeGSSExportedName(byte[] buf) {
		if (buf.length<4+4+GSSUP_OID.length) {
			log.debug("exported name too short len=" + buf.length);
			return null;
		}
		if (buf[0]!=0x04 || buf[1]!=0x01 || buf[2]!=0x00 || buf[3]!=GSSUP_OID.length) {
			log.debug("wrong name header");
			return null;
		}
		for (int i=0; i<GSSUP_OID.length; i++) {
			if (buf[4+i]!=GSSUP_OID[i]) {
				log.debug("wrong name OID @ " + i);
				return null;
			}
		}
		int j = 4+GSSUP_OID.length;
		int len = (buf[j + 0] << 24 & 0xff << 24)
				| (buf[j + 1] << 16 & 0xff << 16)
				| (buf[j + 2] << 8 & 0xff << 8)
				| (buf[j + 3] << 0 & 0xff << 0);
		try {
			// The name text is taken as every byte after the four-byte length field up to the end
			// of the buffer.
			return new String(buf, j+4, buf.length-j-4, "UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new INTERNAL(e.getMessage());
		}
	}
}
