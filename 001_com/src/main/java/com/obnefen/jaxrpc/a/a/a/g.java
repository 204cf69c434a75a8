/*
 * Handler for the child elements of a bean object. Each child with an href attribute gets an f
 * multiref handler bound to this bean and the element's local name. Every other child goes through
 * handleElement, which calls this class's getType and factories. The factories bind each new child
 * handler to this bean's deserialized value and to the Java property name from xmlName2JavaName.
 * That name depends on the WSDL type set through setWSDLType.
 */
package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.a.a.a.BaseDeserializer;
import com.obnefen.jaxrpc.i.b.JavaType;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

public class g extends e {

    public g(com.obnefen.jaxrpc.a.MessageBase messageInfo, Object property, String fieldName) {
        super(messageInfo, property, fieldName);
    }

    public g(com.obnefen.jaxrpc.a.MessageBase messageInfo, a_2 parent, int index) {
        super(messageInfo, parent, index);
    }

    public g(javax.xml.namespace.QName name, com.obnefen.jaxrpc.a.MessageBase messageInfo, String fieldName) {
        super(name, messageInfo, fieldName);
    }

    public void startElement(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {

        if (log.isDebugEnabled()) {
            log.debug("JavaBeanHandler.startElement: " + name);
        }

        super.startElement(name, attributes, context);

        // The href attribute is read by its unqualified name. When it is present, no deserializer
        // is chosen here: the f constructor either takes the already resolved object for that id
        // or registers a listener to be told later.
        String href = attributes.getValue("href");

        if (href == null) {
            this.handleElement(name, attributes, context);
        } else {
            //handle 'href' for multiref
            Object obj = this.getDeserializedValue();
            String fieldName = name.getLocalPart();

            f multirefHandler = new f(this.getMessageInfo(), obj, fieldName, href, context);
            context.pushSOAPHandler(multirefHandler);
        }
    }

    /**
     * When the context's part-use flag is false, the type comes from the element's attributes.
     * Otherwise it comes from bean metadata. The runtime class name of the deserialized value
     * selects a JavaBean in the type repository. The element's local name is mapped to a Java
     * property name, and that property's XML type is used.
     */
    protected javax.xml.namespace.QName getType(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
        javax.xml.namespace.QName ret = null;

        if (!context.getPartUse()) {
            ret = this.getTypeFromAttributes(attributes, context);
        } else {
            // This path requires a non-null deserialized value. The repository must also return a
            // JavaBean for its class name, or the cast throws.
            Object obj = this.getDeserializedValue();
            Class objClass = obj.getClass();
            String className = objClass.getName();

            com.obnefen.jaxrpc.i.b.JavaBean ctype = (com.obnefen.jaxrpc.i.b.JavaBean) context.getTypeRepository().getType(className);
            String attName = name.getLocalPart();
            String javaName = ctype.getPropertyJavaName(attName);

            JavaType prop = ctype.getProperty(javaName);

            // An array property without its own XML type falls back to the type the context maps
            // from the array's Java class.
            if (prop instanceof com.obnefen.jaxrpc.i.b.ArrayType) {
                com.obnefen.jaxrpc.i.b.ArrayType field = (com.obnefen.jaxrpc.i.b.ArrayType) prop;

                ret = field.getXmlType();
                if (ret == null) {
                    ret = context.getXmlTypeFromJavaClass(field.getClassType());
                }
            } else {
                ret = prop.getXmlType();
            }
        }
        return ret;
    }

    /**
     * The array info comes from the arrayType attribute when messageInfo's part-use flag is false,
     * and from getType otherwise. The same flag picks the handler: j when part use is true, i when
     * it is false.
     */
    protected e newArrayHandler(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
        com.obnefen.jaxrpc.a.a.a_2 ai = null;

        if (!this.messageInfo.getPartUse()) {
            String at = attributes.getValue("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");

            ai = new com.obnefen.jaxrpc.a.a.a_2(at, context);
        } else {
            javax.xml.namespace.QName qn = this.getType(name, attributes, context);

            ai = new com.obnefen.jaxrpc.a.a.a_2(qn, context);
        }
        e handler = null;

        if (messageInfo.getPartUse()) {
            handler = new j(this.getMessageInfo(), this.getDeserializedValue(), this.xmlName2JavaName(name.getLocalPart()), ai);
        } else {
            handler = new i(this.getMessageInfo(), this.getDeserializedValue(), this.xmlName2JavaName(name.getLocalPart()), ai);
        }
        return handler;
    }

    /**
     * Each factory below builds a child handler bound to this bean's deserialized value and to the
     * Java name of the element's property.
     */
    protected e newJavaBeanHandler(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
        return new g(this.getMessageInfo(), this.getDeserializedValue(), this.xmlName2JavaName(name.getLocalPart()));
    }

    protected h newNILHandler(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
        return new h(this.getMessageInfo(), this.getDeserializedValue(), this.xmlName2JavaName(name.getLocalPart()));
    }

    protected com.obnefen.jaxrpc.a.a.h newSimpleTypeDeserializerInfo(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
        return new com.obnefen.jaxrpc.a.a.h(this.getDeserializedValue(), this.xmlName2JavaName(name.getLocalPart()));
    }

    protected e newEnumerationHandler(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
        return new c(this.getMessageInfo(), this.getDeserializedValue(), this.xmlName2JavaName(name.getLocalPart()));
    }
    private BaseDeserializer simpleHandler = null;

    public void setSinglePropertyHandler(BaseDeserializer handler) {
        this.simpleHandler = handler;
    }

    /**
     * When a single-property handler has been set, each text chunk goes to it and objectFinished
     * is called straight after. Otherwise the text goes to the superclass.
     */
    public void characters(char[] ch, com.obnefen.jaxrpc.a.a.d context) {
        if (this.simpleHandler != null) {
            this.simpleHandler.characters(ch, context);
            this.simpleHandler.objectFinished();
        } else {
            super.characters(ch, context);
        }
    }

    public void setWSDLType(JavaType wsdltype) {
        this.wsdlType = wsdltype;
    }

    /**
     * Names are translated only when the WSDL type is a BeanType. With a null or other WSDL type,
     * "orderId" comes back unchanged.
     */
    private String xmlName2JavaName(String xmlName) {
        if (wsdlType instanceof com.obnefen.jaxrpc.i.b.c.BeanType) {
            return ((com.obnefen.jaxrpc.i.b.c.BeanType) wsdlType).getPropertyJavaName(xmlName);
        } else {
            return xmlName;
        }
    }

    public JavaType getWSDLType() {
        return wsdlType;
    }
    /**
     * Set through setWSDLType. Read back by e.handleElement when it passes this handler to
     * handleAttributes.
     */
    private JavaType wsdlType;

    private static final Category log = Category.getInstance(g.class);
}
