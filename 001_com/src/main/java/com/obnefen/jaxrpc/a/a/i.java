/*
 * Deserializes bean types: it creates an instance of the Java class, hands it and its repository
 * type to the handler, and pushes that handler so the following elements fill the bean. The static
 * helpers cover two further cases, bean fields carried as XML attributes and a bean's extension
 * field. Each case uses the deserializer found for the field's XML type.
 */
package com.obnefen.jaxrpc.a.a;

import com.obnefen.jaxrpc.a.a.a.a.BaseDeserializer;
import com.obnefen.jaxrpc.a.a.a.b;
import com.obnefen.jaxrpc.i.b.JavaType;

import java.util.Iterator;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class i extends c {

	private Object javaBean;

	private JavaType wsdlType;
	
	public i(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	public void beginDeserialization(d context,Object aHandler) {
		
		com.obnefen.jaxrpc.a.a.a.d handler = (com.obnefen.jaxrpc.a.a.a.d) aHandler;

		this.javaBean = null;
		try {
			// Needs an accessible no-argument constructor; if instantiation fails the trace is
			// printed and the handler receives null.
			this.javaBean = (Object) ((Class)super.javaType).newInstance();
		}
		catch (InstantiationException e1) {
			e1.printStackTrace();
		}
		catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		wsdlType = context.getTypeRepository().getType(super.xmlType);	
		
		com.obnefen.jaxrpc.a.a.a.g vh = (com.obnefen.jaxrpc.a.a.a.g) handler;
		vh.setDeserializedValue(javaBean);
		// Only the handler is pushed here; the bean's fields are filled in by it
		vh.setWSDLType(wsdlType);
		context.pushSOAPHandler(vh);

	}

	public boolean isPrimitiveType() {
		return false;
	}
	
	/**
	 * Each attribute value is fed to its field's deserializer as if it were element text: the
	 * deserializer is started with a target naming the field, then the current handler receives
	 * the value as characters and an end element named after the field. Fields whose deserializer
	 * is not g are skipped, and the extension field is handled even when there are no attribute
	 * fields.
	 */
	public static void handleAttributes(d context, Attributes elementAttributes, JavaType element, Object o, boolean isNillable){
		if(element instanceof com.obnefen.jaxrpc.i.b.JavaBean){
			com.obnefen.jaxrpc.i.b.JavaBean elementComplexType = (com.obnefen.jaxrpc.i.b.JavaBean)element;
			if(elementComplexType.hasAttributeFields()){
				Iterator iter = elementComplexType.attributeFields();
				while(iter.hasNext()){
					com.obnefen.jaxrpc.i.b.Parameter tmpField = (com.obnefen.jaxrpc.i.b.Parameter)iter.next();
					String name = tmpField.getName();
					String value = com.obnefen.jaxrpc.a.a.a.d.getAttributeValue(elementAttributes, name);
					c deser = context.findDeserializer(tmpField.getType().getXmlType(), isNillable);

					if (deser instanceof g) {
						deser.beginDeserialization(context, new h(o, name));

						b sd = context.getCurrentSOAPHandler();
						sd.characters(value.toCharArray(),context);
						sd.endElement(new QName(name),context);
					}
				}
			}
			handleExtentionField(elementComplexType, context, o, isNillable);
		}
	}
	
	private static void handleExtentionField(com.obnefen.jaxrpc.i.b.JavaBean complexType, d context, Object o, boolean isNillable){
		if(complexType.hasExtensionField()){
			 JavaType extentionField = complexType.getExtentionField();
			 if(extentionField.getXmlType() != null){
				c deser = context.findDeserializer(extentionField.getXmlType(), isNillable);
				if(deser instanceof g){
					// The handler pushed by beginDeserialization is popped straight away and given
					// to the bean handler beneath it as its single-property handler instead of
					// staying on the stack.
					deser.beginDeserialization(context, new h(o, complexType.getExtentionFieldName()));
					BaseDeserializer fieldHandler = (BaseDeserializer)context.popSOAPHandler();
					com.obnefen.jaxrpc.a.a.a.g parentHandler = (com.obnefen.jaxrpc.a.a.a.g)context.getCurrentSOAPHandler();
					parentHandler.setSinglePropertyHandler(fieldHandler);
				}
			}
		}
	}
}
