package com.obnefen.rmi.impl;

import dk.allavan.corba.core.CdrOutputStream;

import org.apache.log4j.Category;
import org.omg.CORBA.LocalObject;
import org.omg.IOP.TAG_JAVA_CODEBASE;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;

/**
 * ORB initializer of the RMI-over-IIOP layer: while java.rmi.server.codebase is set, every IOR
 * carries it in a TAG_JAVA_CODEBASE component, so clients can load the classes of values and
 * stubs from the server's class provider.
 */
public class RMIInterceptor extends LocalObject implements ORBInitializer, IORInterceptor {
	static Category log = Category.getInstance(RMIInterceptor.class.getName());

	public String name() {
		return "RMI codebase";
	}

	/**
	 * Nothing is held that needs releasing.
	 */
	public void destroy() {
	}

	public void pre_init(ORBInitInfo info) {
		try {
			info.add_ior_interceptor(this);
		} catch (DuplicateName ex) {
			log.error("cannot register RMI interceptor", ex);
		}
	}

	/**
	 * Nothing to do once the ORB's initial references exist.
	 */
	public void post_init(ORBInitInfo info) {
	}

	public void establish_components(IORInfo info) {
		String codebase = System.getProperty("java.rmi.server.codebase");
		if (codebase == null || codebase.length() == 0)
			return;
		CdrOutputStream out = new CdrOutputStream();
		out.__writeEndian();
		out.write_string(codebase);
		info.add_ior_component(new TaggedComponent(TAG_JAVA_CODEBASE.value, out.__getByteArray()));
	}
}
