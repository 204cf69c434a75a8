/*
 * Deserializes enumeration values: it takes the return type of the enumeration class's getValue
 * method and looks up the deserializer for that type's XML name. It starts that deserializer with
 * a target that stores the parsed value under the name "enumValue", then gives the handler the
 * enumeration class and the context.
 */
package com.obnefen.jaxrpc.a.a;

import java.lang.reflect.Method;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

public class f extends c {
	private static final Category log;

	public f(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	public void beginDeserialization(d context,
			Object theHandler) {
		QName xmlType = null;
		com.obnefen.jaxrpc.a.a.a.c handler = (com.obnefen.jaxrpc.a.a.a.c) theHandler;
		// Only methods declared directly on the class are searched; the first one named getValue
		// decides the value type, and xmlType stays null if there is none.
		final Method[] methods = ((Class) super.javaType).getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			final Method o = methods[i];
			if (o.getName().equals("getValue")) {
				Class enumType = o.getReturnType();
				xmlType = context.getTypeRepository().getXmlTypeFromJavaClass(
						enumType);
				break;
			}
		}
		c deser = context.findDeserializer(xmlType, false);
		if (deser != null) {
			// Only a g deserializer is started; any other kind, or none, is only logged, and the
			// handler still gets its enumeration class below.
			if (deser instanceof g) {
				deser.beginDeserialization(context, new h(handler,
						"enumValue"));
			} else {
				log.error("Unknow deserializer type ["
						+ deser.getClass().getName() + "]");
			}
		} else {
			log.error("Could not find deserializer[" + xmlType
					+ "]");
		}
		handler.setEnumerationType((Class) super.javaType);
		handler.setContext(context);
	}

	static Class handlerClass;
	public boolean isPrimitiveType() {
		return false;
	}
	static {
		Class logClass = handlerClass;
		if (logClass == null) {
			try {
				logClass = handlerClass = Class
						.forName("com.obnefen.jaxrpc.a.a.a.c");
			} catch (ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
		}

		log = Category.getInstance(logClass);
	}
}
