package com.obnefen.eas.csi;

import org.apache.log4j.Category;
import org.omg.CORBA.LocalObject;
import org.omg.IOP.Codec;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;

/**
 * ORB initializer of the CSIv2 support: registers the CsiInterceptor as client, server and
 * IOR interceptor, with a GIOP 1.2 CDR codec for its security contexts and IOR components.
 */
public class CSILoader extends LocalObject implements ORBInitializer {
	private static final Category log = Category.getInstance(CSILoader.class.getName());

	/**
	 * Nothing to register before the ORB's initial references exist.
	 */
	public void pre_init(ORBInitInfo info) {
	}

	public void post_init(ORBInitInfo info) {
		try {
			Codec codec = info.codec_factory().create_codec(
					new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
			CsiInterceptor interceptor = new CsiInterceptor(codec);
			info.add_client_request_interceptor(interceptor);
			info.add_server_request_interceptor(interceptor);
			info.add_ior_interceptor(interceptor);
		} catch (UnknownEncoding ex) {
			log.error("no CDR codec - CSIv2 support disabled", ex);
		} catch (DuplicateName ex) {
			log.error("CSIv2 interceptor registered twice", ex);
		}
	}
}
