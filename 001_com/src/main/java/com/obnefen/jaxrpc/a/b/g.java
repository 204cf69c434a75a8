/*
 * Writes an enumeration instance as one element whose text is the enumeration's underlying value.
 * JavaBeans introspection finds a method named getValue, and its result is converted to text by
 * the type delegate for the enumeration's base XML type. Subclasses supply writeType, which adds
 * the type attribute between the element start and its content.
 */
package com.obnefen.jaxrpc.a.b;

import com.obnefen.jaxrpc.i.b.JavaType;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.lang.reflect.InvocationTargetException;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * Base class for enumeration serializers
 * 
 * 
 */
public abstract class g
		extends d {

	private final static Category log = Category.getInstance(g.class.getName());

	public g(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	public void serialize(String child, String uri, Object value,
			com.obnefen.jaxrpc.util.d.b writer, e context, JavaType type) {
		log.debug("Serializing enumeration: [" + type.toString() + "]");
		Object enumerationValue = null;
		BeanInfo beanInfo = null;
		try {
			// Get the value associated with the enumeration instance.
			beanInfo = Introspector.getBeanInfo(value.getClass());
			MethodDescriptor[] mds = beanInfo.getMethodDescriptors();
			for (int i = 0; i < mds.length; i++) {
				MethodDescriptor md = mds[i];
				// Only the first method named getValue is used. If the class has none, the loop
				// ends and nothing is written.
				if (md.getName().equals("getValue")) {
					// this is it.
					enumerationValue = md.getMethod().invoke(value, null);

					// Now, begin the element.
					JavaType basetype = ((com.obnefen.jaxrpc.i.b.c.AbstractEnumType) type).getType();
					// A non-empty uri means the element is qualified with the namespace from the
					// type's XML name, not with uri itself. Otherwise the element gets no
					// namespace.
					if (uri != null && uri.length() > 0) {
						writer.startElement(getURI(type.getXmlType()), child);
					} else {
						writer.startElement("", child);
					}

					// Attributes must be written before the character data, so the type attribute
					// comes between startElement and writeCData.
					writeType(writer, value.getClass(), context);
					writer.writeCData(com.obnefen.jaxrpc.e.TypeDelegateRegistry.getInstance().getTypeDelegate(enumerationValue.getClass(),
									basetype.getXmlType()).getValueOf(enumerationValue));

					// end the element.
					writer.endElement();
					return;
				}
			}

		} catch (IntrospectionException e1) {
			// Each checked failure is printed and not rethrown, so the caller sees a normal
			// return.
			e1.printStackTrace();
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		} catch (IllegalAccessException e3) {
			e3.printStackTrace();
		} catch (InvocationTargetException e4) {
			e4.printStackTrace();
		}
	}

	protected abstract void writeType( com.obnefen.jaxrpc.util.d.b writer, Class javaType, e context );

	public void finishSerialization( Object value, com.obnefen.jaxrpc.util.d.b writer, e context, JavaType type ) {
		// Enumerations are written inline by serialize, so this only logs.
		log.debug( "finishSerialization should never be called on EnumerationSerializer" );
	}
}
