/*
 * Turns a raw enumeration value into an instance of an enumeration class by calling that class's
 * fromValue method. The raw value arrives through setEnumValue, which stores it and runs
 * endElement with the context given earlier to setContext, so setEnumerationType and setContext
 * must be called first. endElement looks up fromValue, stores its result as the deserialized
 * value, marks the object finished and resolves any pending href id. The type and child-handler
 * factory methods only log an error and return null.
 */
package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.a.a.a.BaseDeserializer;
import com.obnefen.jaxrpc.a.MessageBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

public class c extends e {

	private static final Category log = Category.getInstance(c.class);

	private Class javaType;
	private Object enumValue;
	private com.obnefen.jaxrpc.a.a.d context;
	private BaseDeserializer enumValueHandler;

	public c(MessageBase info, a_2 parent, int index) {
		super(info, parent, index);
	}

	public c(MessageBase info, Object o, String parentField) {
		super(info, o, parentField);
	}

	public c(QName javaClass, MessageBase info, String parentField) {
		super(javaClass, info, parentField);
	}

	public void setEnumValue(Object enumValue) {
		this.enumValue = enumValue;
		// Passes a null element name and the stored context, so the debug line shows null and href
		// resolution uses that stored context.
		endElement(null, context);
	}

	public void endElement(QName elementQName, com.obnefen.jaxrpc.a.a.d context) {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("EnumerationHandler.endElement: ").append(elementQName).toString());
		}
		// Used only for the debug line, but enumValue must be non-null here or getClass throws
		// NullPointerException.
		Class clazz = enumValue.getClass();
		if(log.isDebugEnabled()) 
			log.debug(new StringBuffer("Got deserialized enum value of type [").append(clazz).append("]").toString());
		// Look for a method named 'fromValue' in the enumeration type
		Object enumValueObject = null;
		// Searches only methods declared directly on the enumeration class, matching by name
		// alone, and the first one that invokes without a caught exception wins; if none exists or
		// all fail, enumValueObject stays null. Example: with fromValue(String) and a raw value
		// "RED", the result is fromValue("RED").
		Method[] methods = javaType.getDeclaredMethods();
		for(int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			m.getParameterTypes();
			if(m.getName().equals("fromValue")) {
				Object[] args = new Object[1];
				args[0] = enumValue;
				try {
					// A null target works only for a static method; the loop breaks only on
					// success, so a failed call moves on to the next method with the same name.
					enumValueObject = m.invoke(null, args);
					break;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		setDeserializedValue(enumValueObject);
		objectFinished();

		// When the value was reached through an href, that id is marked resolved with the new
		// object.
		if (getHrefID() != null)
			context.idResolved(getHrefID(), getDeserializedValue());
	}

	protected QName getType(QName schemaClass, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
		log.error(new StringBuffer("getType() should never be called on [").append(getClass().getName()).append(
				"]").toString());
		return null;
	}

	protected e newArrayHandler(QName schemaClass, Attributes attributes,
			com.obnefen.jaxrpc.a.a.d context) {
		log.error(new StringBuffer("newArrayHandler() should never be called on [").append(getClass().getName()).append(
		"]").toString());
		return null;
	}

	protected e newEnumerationHandler(QName schemaClass,
			Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
		log.error(new StringBuffer("newEnumerationHandler() should never be called on [").append(getClass().getName()).append(
		"]").toString());
		return null;
	}
	protected e newJavaBeanHandler(QName schemaClass, Attributes attributes,
			com.obnefen.jaxrpc.a.a.d context) {
		log.error(new StringBuffer("newJavaBeanHandler() should never be called on [").append(getClass().getName()).append(
		"]").toString());
		return null;
	}
	protected h newNILHandler(QName schemaClass, Attributes attributes,
			com.obnefen.jaxrpc.a.a.d context) {
		log.error(new StringBuffer("newNILHandler() should never be called on [").append(getClass().getName()).append(
		"]").toString());
		return null;
	}

	protected com.obnefen.jaxrpc.a.a.h newSimpleTypeDeserializerInfo(QName schemaClass,
			Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
		log.error(new StringBuffer("newSimpleTypeDeserializerInfo() should never be called on [").append(getClass().getName()).append(
		"]").toString());
		return null;
	}

	public void setEnumerationType(Class clazz) {
		javaType = clazz;
	}

	public Object getEnumValue() {
		return enumValue;
	}

	public void setContext(com.obnefen.jaxrpc.a.a.d context) {
		this.context = context;
	}
}
