/*
 * Renders a CORBA object reference as indented XML-like text, either on standard output or as one
 * log4j debug message. Object references are first marshalled into a CDR stream and read back as
 * an IOR. dump_ior then walks each tagged profile: IIOP profiles (tag 0) are decoded into host,
 * port, version and object key. Their tagged components are dispatched by tag to decoders for code
 * sets, transaction policies, SSL/TLS transports and CSIv2 mechanism lists, and everything
 * unrecognised is printed through a.printHex. The ORB field feeds every stream a decoder reads
 * from, and each call passes on the PrintWriter and an indent string that grows by two spaces per
 * nesting level.
 */
package dk.allavan.corba;

import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.a;
import dk.allavan.corba.core.CdrInputStream;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Category;
import org.omg.CONV_FRAME.CodeSetComponent;
import org.omg.CONV_FRAME.CodeSetComponentInfo;
import org.omg.CONV_FRAME.CodeSetComponentInfoHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CSI.AuthorizationElement;
import org.omg.CSI.EstablishContext;
import org.omg.CSI.IdentityToken;
import org.omg.CSIIOP.AS_ContextSec;
import org.omg.CSIIOP.CompoundSecMech;
import org.omg.CSIIOP.CompoundSecMechList;
import org.omg.CSIIOP.CompoundSecMechListHelper;
import org.omg.CSIIOP.SAS_ContextSec;
import org.omg.CSIIOP.TLS_SEC_TRANS;
import org.omg.CSIIOP.TransportAddress;
import org.omg.CosTSInteroperation.OTSPolicyComponent;
import org.omg.CosTSInteroperation.OTSPolicyComponentHelper;
import org.omg.CosTSInteroperation.TransactionPolicyComponent;
import org.omg.CosTSInteroperation.TransactionPolicyComponentHelper;
import org.omg.IIOP.ProfileBody_1_0;
import org.omg.IIOP.ProfileBody_1_0Helper;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHelper;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedComponentSeqHelper;
import org.omg.IOP.TaggedProfile;
import org.omg.SSLIOP.SSL;

import sun.security.util.DerValue;

/**
 * Keeps no state besides the ORB, so one instance can dump any number of references, writing only
 * to the writer each public call supplies or creates.
 */
public class IorDumper {
	/**
	 * Passed to every CdrInputStream and helper call below, so it must be this package's own ORB
	 * implementation.
	 */
	ORB orb;

	static Category log = Category.getInstance(IorDumper.class);
	
	/**
	 * Casting here means an ORB of any other implementation fails at construction with
	 * ClassCastException rather than at the first dump.
	 */
	public IorDumper(org.omg.CORBA.ORB orb) {
		this((ORB) orb);
	}

	public IorDumper(ORB orb) {
		this.orb = orb;
	}

	/**
	 * Round-trips the reference: writing it to an ORB output stream yields its IOR encoding, which
	 * IORHelper reads straight back into a struct.
	 */
	public void dump_ior(org.omg.CORBA.Object obj) {
		OutputStream os = orb.create_output_stream();
		os.write_Object(obj);
		InputStream in = os.create_input_stream();
		IOR ior = IORHelper.read(in);
		dump_ior(ior);
	}

	/**
	 * The wrapper is flushed but never closed, so System.out stays usable after the dump.
	 */
	public void dump_ior(IOR ior) {
		PrintWriter ps = new PrintWriter(System.out);
		dump_ior(ps, ior);
		ps.flush();
	}
	
	/**
	 * Checks the debug level first so no text is built when debug is off; the whole dump then
	 * becomes a single log message.
	 */
	public void dump_ior(Category cat, IOR ior) {
		if (cat.isDebugEnabled()) {
			CharArrayWriter ca = new CharArrayWriter();
			PrintWriter ps = new PrintWriter(ca);
			dump_ior(ps, ior);
			ps.flush();
			cat.debug(ca.toString());
		}
	}
	
	/**
	 * Marshalling is also skipped when debug is off, because the stream is only created inside the
	 * level check.
	 */
	public void dump_ior(Category cat, org.omg.CORBA.Object obj) {
		if (cat.isDebugEnabled()) {
			dk.allavan.corba.core.CdrOutputStream out = new dk.allavan.corba.core.CdrOutputStream(null,orb,null);
			out.write_Object(obj);
			InputStream in = out.create_input_stream();
			IOR ior = IORHelper.read(in);
			dump_ior(cat,ior);
		}
	}

	/**
	 * Every public dump_ior overload ends here; profiles print in IOR order, and an IOR with no
	 * profiles yields just the opening and closing tags.
	 */
	void dump_ior(PrintWriter ps, IOR ior) {
		ps.println("<IOR type_id=\"" + ior.type_id + "\">");
		for (int i = 0; i < ior.profiles.length; i++)
			dump_profile(ps, "  ", ior.profiles[i]);
		ps.println("</IOR>");
	}

	/**
	 * Only tag 0 is decoded as an IIOP body, indented two extra levels; any other tag is shown as
	 * a TaggedProfile with its raw data.
	 */
	private void dump_profile(PrintWriter ps, String indent, TaggedProfile profile) {
		switch (profile.tag) {
		case 0:
			dump_profile_body(ps, indent + "  ", profile);
			break;
		default:
			ps.println(indent + "<TaggedProfile tag=\"" + profile.tag + "\">");
			a.printHex(ps, indent + "  ", profile.profile_data);
			ps.println(indent + "</TaggedProfile>");
		}
	}

	private void dump_profile_body(PrintWriter ps, String indent, TaggedProfile profile) {
		// The object key and any components that follow are read from this one stream, so the
		// reads below must follow the marshalled field order.
		InputStream in = new CdrInputStream(profile, orb);
		ProfileBody_1_0 body = ProfileBody_1_0Helper.read(in);

		ps.println(indent + "<ProfileBody" + " host=\"" + body.host + "\"" + " port=\""
				+ b_2.us2i(body.port) + "\"" + " iiop_version=\"" + body.iiop_version.major + "."
				+ body.iiop_version.minor + "\"" + ">");
		ps.println(indent + "  <object_key>");
		a.printHex(ps, indent + "    ", body.object_key);
		ps.println(indent + "  </object_key>");
		// IIOP 1.1 and later profiles carry tagged components after the object key
		if (body.iiop_version.minor >= 1 && body.iiop_version.major == 1) {
			TaggedComponent[] components = TaggedComponentSeqHelper.read(in);
			for (int i = 0; i < components.length; i++) {
				dump_tagged_component(ps, indent + "  ", components[i]);
			}
		}
		ps.println(indent + "</ProfileBody>");
	}

	/**
	 * Public and reentrant, because dump_csi_sec_mech sends each mechanism's transport component
	 * back through this dispatcher. For an unknown tag, empty data prints a self-closing element
	 * and anything else prints the bytes inside it.
	 */
	public void dump_tagged_component(PrintWriter ps, String indent, TaggedComponent component) {
		switch (component.tag) {
		case 1:
			dump_code_sets(ps, indent, component);
			break;
		case 20:
			dump_ssl_sec_trans(ps, indent, component);
			return;
		case 26:
			dump_transaction_policy(ps, indent, component);
			return;
		case 31:
			dump_ots_policy(ps, indent, component);
			return;
		case 33:
			dump_csi_sec_mech_list(ps, indent, component);
			return;
		case 34:
			ps.println(indent + "<NullComponent/>");
			return;
		case 36:
			dump_tls_sec_trans(ps, indent, component);
			return;
		default:
			if (component.component_data.length == 0)
				ps.println(indent + "<TaggedComponent tag=\"" + component.tag + "\"/>");
			else {
				ps.println(indent + "<TaggedComponent tag=\"" + component.tag + "\">");
				a.printHex(ps, indent + "  ", component.component_data);

				ps.println(indent + "</TaggedComponent>");
			}
		}
	}

	/**
	 * __readEndian consumes the encapsulation's leading byte-order octet before the helper reads
	 * the struct; without it the helper would start one octet early.
	 */
	private void dump_code_sets(PrintWriter ps, String indent, TaggedComponent component) {
		byte[] data = component.component_data;
		CdrInputStream in = new CdrInputStream(data, orb);
		in.__readEndian();
		CodeSetComponentInfo info = CodeSetComponentInfoHelper.read(in);

		ps.println(indent + "<CodeSetComponentInfo>");
		dump_code_set_component(ps, indent + "  ", "ForCharData", info.ForCharData);
		dump_code_set_component(ps, indent + "  ", "ForWcharData", info.ForWcharData);
		ps.println(indent + "</CodeSetComponentInfo>");
	}

	/**
	 * The native set is printed first, then each conversion set in stored order; an empty
	 * conversion list leaves only the native entry.
	 */
	private void dump_code_set_component(PrintWriter ps, String indent, String name,
			CodeSetComponent comp) {
		ps.println(indent + "<" + name + ">");

		dump_code_set(ps, indent + "  ", "native_code_set", comp.native_code_set);
		for (int i = 0; i < comp.conversion_code_sets.length; i++)
			dump_code_set(ps, indent + "  ", "conversion_code_set", comp.conversion_code_sets[i]);

		ps.println(indent + "</" + name + ">");
	}

	/**
	 * The code is printed in lowercase hex, so 65537 becomes "0x10001" and a negative code such as
	 * -1 becomes "0xffffffff".
	 */
	private void dump_code_set(PrintWriter ps, String indent, String name, int code) {
		ps.println(indent + "<" + name + " code=\"0x" + Integer.toHexString(code) + "\""
				+ " description=\"" + c_2.getCodeSetName(code) + "\""
				+ "/>");
	}

	private void dump_ots_policy(PrintWriter ps, String indent, TaggedComponent component) {
		byte[] data = component.component_data;
		CdrInputStream in = new CdrInputStream(data, orb);
		in.__readEndian();
		OTSPolicyComponent otsc = OTSPolicyComponentHelper.read(in);
		// A value other than 1, 2 or 3 matches no case and prints nothing at all for this
		// component.
		switch (otsc.opv) {
		case 1:
			ps.println(indent + "<OTSPolicy name=\"REQUIRES\" code=\"" + otsc.opv + "\"/>");
			break;
		case 2:
			ps.println(indent + "<OTSPolicy name=\"FORBIDS\" code=\"" + otsc.opv + "\"/>");
			break;
		case 3:
			ps.println(indent + "<OTSPolicy name=\"ADAPTS\" code=\"" + otsc.opv + "\"/>");
			break;
		}
	}

	private void dump_transaction_policy(PrintWriter ps, String indent, TaggedComponent component) {
		byte[] data = component.component_data;
		CdrInputStream in = new CdrInputStream(data, orb);
		in.__readEndian();
		TransactionPolicyComponent tpc = TransactionPolicyComponentHelper.read(in);
		// Only values 0 through 6 are named; anything else prints nothing for this component.
		switch (tpc.tpv) {
		case 0:
			ps.println(indent + "<TransactionPolicy name=\"AllowsShared\" code=\"" + tpc.tpv
					+ "\"/>");
			break;
		case 1:
			ps.println(indent + "<TransactionPolicy name=\"AllowsNone\" code=\"" + tpc.tpv + "\"/>");
			break;
		case 2:
			ps.println(indent + "<TransactionPolicy name=\"RequiresShared\" code=\"" + tpc.tpv
					+ "\"/>");
			break;
		case 3:
			ps.println(indent + "<TransactionPolicy name=\"AllowsUnshared\" code=\"" + tpc.tpv
					+ "\"/>");
			break;
		case 4:
			ps.println(indent + "<TransactionPolicy name=\"AllowsEither\" code=\"" + tpc.tpv
					+ "\"/>");
			break;
		case 5:
			ps.println(indent + "<TransactionPolicy name=\"RequiresUnshared\" code=\"" + tpc.tpv
					+ "\"/>");
			break;
		case 6:
			ps.println(indent + "<TransactionPolicy name=\"RequiresEither\" code=\"" + tpc.tpv
					+ "\"/>");
			break;
		}
	}

	private void dump_tls_sec_trans(PrintWriter ps, String indent, TaggedComponent component) {
		// After b_2.unmarshalTLS builds the struct, both option masks are printed, then one
		// TransportAddress line per address in array order.
		TLS_SEC_TRANS tls = b_2.unmarshalTLS(orb, component);
		ps.println(indent + "<TLS>");
		dump_assoc_options(ps, indent + "  ", "target_requires", tls.target_requires);
		dump_assoc_options(ps, indent + "  ", "target_supports", tls.target_supports);
		for (int i = 0; i < tls.addresses.length; i++) {
			TransportAddress ta = tls.addresses[i];
			ps.println(indent + "  <TransportAddress host=\"" + ta.host_name + "\"" + " port=\""
					+ b_2.us2i(ta.port) + "\" />");
		}
		ps.println(indent + "</TLS>");
	}

	private void dump_ssl_sec_trans(PrintWriter ps, String indent, TaggedComponent component) {
		// Same layout as the TLS case, except a single port is printed and there is no address
		// list.
		SSL ssl = b_2.unmarshalSSL(orb, component);
		ps.println("<SSL port=\"" + b_2.us2i(ssl.port) + "\"" + ">");
		dump_assoc_options(ps, indent + "  ", "target_requires", ssl.target_requires);
		dump_assoc_options(ps, indent + "  ", "target_supports", ssl.target_supports);
		ps.println(indent + "</SSL>");
	}

	private void dump_csi_sec_mech_list(PrintWriter ps, String indent, TaggedComponent component) {
		// Each mechanism in the list is handed to dump_csi_sec_mech in order, one CompoundSecMech
		// element apiece.
		InputStream in = new CdrInputStream(component, orb);
		CompoundSecMechList list = CompoundSecMechListHelper.read(in);
		ps.println(indent + "<CompoundSecMechList>");
		for (int i = 0; i < list.mechanism_list.length; i++)
			dump_csi_sec_mech(ps, indent + "  ", list.mechanism_list[i]);
		ps.println(indent + "</CompoundSecMechList>");
	}

	private void dump_csi_sec_mech(PrintWriter ps, String indent, CompoundSecMech mech) {
		ps.println(indent + "<CompoundSecMech>");
		dump_assoc_options(ps, indent + "  ", "target_requires", mech.target_requires);
		// transport_mech is itself a tagged component, so tag 36 here prints as TLS and tag 34 as
		// NullComponent.
		dump_tagged_component(ps, indent + "  ", mech.transport_mech);
		dump_as_context(ps, indent + "  ", mech.as_context_mech);
		dump_sas_context(ps, indent + "  ", mech.sas_context_mech);
		ps.println(indent + "</CompoundSecMech>");
	}

	private void dump_sas_context(PrintWriter ps, String indent, SAS_ContextSec context) {
		ps.println(indent + "<SASContext>");
		dump_assoc_options(ps, indent + "  ", "target_requires", context.target_requires);
		dump_assoc_options(ps, indent + "  ", "target_supports", context.target_supports);
		dump_identity_token_types(ps, indent + "  ", "supported_identity_types",
				context.supported_identity_types);
		// The authorities and naming-mechanism sections are left out entirely when their arrays
		// are empty.
		if (context.privilege_authorities.length != 0) {
			ps.println(indent + "  <PrivilegeAuthorities>");
			for (int i = 0; i < context.privilege_authorities.length; i++) {
				ps.println(indent + "    <ServiceConfiguration>"
						+ b_2
								.der2string(context.privilege_authorities[i].name)
						+ "</ServiceConfiguration>");
			}
			ps.println(indent + "  </PrivilegeAuthorities>");
		}
		if (context.supported_naming_mechanisms.length != 0) {
			ps.println(indent + "  <suported_naming_mechanisms>");
			for (int i = 0; i < context.supported_naming_mechanisms.length; i++) {
				// Each entry is parsed as DER to print its OID. On IOException the raw bytes go
				// through a.byteArrayToHex instead, so one malformed entry does not abort the
				// dump.
				try {
					DerValue der = new DerValue(context.supported_naming_mechanisms[i]);
					ps.println(indent + "    <OID>" + der.getOID() + "</OID>");
				} catch (IOException e) {
					ps.println(indent + "  " + a.byteArrayToHex(context.supported_naming_mechanisms[i]));
				}
			}
			ps.println(indent + "  </suported_naming_mechanisms>");
		}
		ps.println(indent + "</SASContext>");
	}

	/**
	 * Zero prints a single value="0" element. Otherwise each set bit among the lowest twelve gets
	 * its own child element; for example 98 = 2 + 32 + 64 prints Integrity, EstablishTrustInTarget
	 * and EstablishTrustInClient.
	 */
	private void dump_assoc_options(PrintWriter ps, String indent, String msg, short option) {
		if (option == 0)
			ps.println(indent + "<" + msg + " value=\"0\"/>");
		else {
			ps.println(indent + "<" + msg + " code=\"" + b_2.us2i(option) + "\">");
			if ((option & 1) != 0)
				ps.println(indent + "  <NoProtection/>");
			if ((option & 2) != 0)
				ps.println(indent + "  <Integrity/>");
			if ((option & 4) != 0)
				ps.println(indent + "  <Confidentiality/>");
			if ((option & 8) != 0)
				ps.println(indent + "  <DetectReplay/>");
			if ((option & 16) != 0)
				ps.println(indent + "  <DetectMisordering/>");
			if ((option & 32) != 0)
				ps.println(indent + "  <EstablishTrustInTarget/>");
			if ((option & 64) != 0)
				ps.println(indent + "  <EstablishTrustInClient/>");
			if ((option & 128) != 0)
				ps.println(indent + "  <NoDelegation/>");
			if ((option & 256) != 0)
				ps.println(indent + "  <SimpleDelegation/>");
			if ((option & 512) != 0)
				ps.println(indent + "  <CompositeDelegation/>");
			if ((option & 1024) != 0)
				ps.println(indent + "  <IdentityAssertion/>");
			if ((option & 2048) != 0)
				ps.println(indent + "  <DelegationByClient/>");
			ps.println(indent + "</" + msg + ">");
		}
	}

	/**
	 * Zero prints ITTAbsent alone; otherwise each of the four low bits adds an element, so 6
	 * prints ITTPrincipalName and ITTX509CertChain. Higher bits appear only in the value
	 * attribute.
	 */
	private void dump_identity_token_types(PrintWriter ps, String indent, String msg, int option) {
		ps.println(indent + "<" + msg + " value=\"" + option + "\" >");
		if (option == 0)
			ps.println(indent + "  <ITTAbsent/>");
		if ((option & 1) != 0)
			ps.println(indent + "  <ITTAnonymous/>");
		if ((option & 2) != 0)
			ps.println(indent + "  <ITTPrincipalName/>");
		if ((option & 4) != 0)
			ps.println(indent + "  <ITTX509CertChain/>");
		if ((option & 8) != 0)
			ps.println(indent + "  <ITTDistinguishedName/>");
		ps.println(indent + "</" + msg + ">");
	}

	private void dump_as_context(PrintWriter ps, String indent, AS_ContextSec context) {
		// A null result from b_2.decodeGSSExportedName falls back to a.byteArrayToHex, so the
		// target_name attribute is always filled.
		String name = b_2.decodeGSSExportedName(context.target_name);
		if (name == null) {
			name = a.byteArrayToHex(context.target_name);
		}
		ps.println(indent + "<ASContext" + " target_name=\"" + name + "\"" + ">");
		dump_assoc_options(ps, indent + "  ", "target_requires", context.target_requires);
		dump_assoc_options(ps, indent + "  ", "target_supports", context.target_supports);
		// The authentication OID block is printed only when the mechanism bytes are non-empty.
		if (context.client_authentication_mech.length != 0) {
			ps.println(indent + "  <client_authentication_method>");
			ps.println(indent + "    <OID>" + b_2.der2string(context.client_authentication_mech)
					+ "</OID>");
			ps.println(indent + "  </client_authentication_method>");
		}
		ps.println(indent + "</ASContext>");
	}

	/**
	 * Public, because it handles an EstablishContext message rather than anything inside an IOR.
	 * Authorization elements come first, then the identity token, then the client token only when
	 * it is non-empty.
	 */
	public void dump_establish_context(PrintWriter ps, String indent, EstablishContext msg) {
		ps.println(indent + "<EstablishContext id=\"" + msg.client_context_id + "\">");
		if (msg.authorization_token.length != 0)
			for (int i = 0; i < msg.authorization_token.length; i++)
				dump_authorization_token(ps, indent + "  ", msg.authorization_token[i]);
		dump_identity_token(ps, indent + "  ", msg.identity_token);
		if (msg.client_authentication_token.length != 0) {
			ps.println(indent + "<client_authentication_token>");
			a.printHex(ps, indent + "    ", msg.client_authentication_token);
			ps.println(indent + "</client_authentication_token>");
		}
		ps.println(indent + "</EstablishContext>");
	}

	private void dump_identity_token(PrintWriter ps, String indent, IdentityToken msg) {
		ps.println(indent + "<IdentityToken>");
		// Discriminators other than 0, 1, 2, 4 and 8 match no case and leave the IdentityToken
		// element empty.
		switch (msg.discriminator()) {
		case 0: {
			ps.println(indent + "  <ITTAbsent/>");
			break;
		}
		case 1: {
			ps.println(indent + "  <ITTAnonymous/>");
			break;
		}
		case 2: {
			byte[] p = b_2.uncapsulateByteArray(msg.principal_name());
			ps.println("  <ITTPrincipalName>" + b_2.decodeGSSExportedName(p)
					+ "</ITTPrincipalName>");
			break;
		}
		case 4: {
			ps.println(indent + "  <ITTX509CertChain>");
			a.printHex(ps, indent + "    ", msg.certificate_chain());
			ps.println(indent + "  </ITTX509CertChain>");
			break;
		}
		case 8: {
			byte[] bdn = b_2.uncapsulateByteArray(msg.dn(), orb);
			// X500Principal throws IllegalArgumentException on bytes it cannot parse; catching it
			// prints the raw bytes with a parser-error attribute instead.
			try {
				ps.println(indent + "  <ITTDistinguishedName>"
						+ new X500Principal(bdn)
						+ "</ITTDistinguishedName>");
			} catch (IllegalArgumentException e) {
				ps.println(indent + "  <ITTDistinguishedName parser-error=\"true\" >");
				a.printHex(ps, indent + "    ", bdn);
				ps.println(indent + "  </ITTDistinguishedName>");
			}
			break;
		}
		}
		ps.println(indent + "</IdentityToken>");
	}

	/**
	 * The element type is printed as a decimal integer, followed by the element bytes passed to
	 * a.printHex.
	 */
	private void dump_authorization_token(PrintWriter ps, String indent, AuthorizationElement msg) {
		ps.println(indent + "<AuthorizationElement type=\"" + msg.the_type + "\">");
		a.printHex(ps, indent + "  ", msg.the_element);
		ps.println(indent + "</AuthorizationElement>");
	}
}
