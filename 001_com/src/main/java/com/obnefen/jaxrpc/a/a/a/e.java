/*
 * Abstract handler that decides how each child element is deserialized. A nil attribute pushes the
 * NIL handler from newNILHandler. Otherwise handleElement asks the subclass's getType for the
 * type, looks up a deserializer for that type and the context's part-use flag, and dispatches on
 * the deserializer's class. Each branch creates a child handler through a subclass factory and
 * passes it to beginDeserialization. Subclasses supply getType and the five factories, so the
 * resulting child handlers are theirs.
 */
package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.a.b_2;
import com.obnefen.jaxrpc.a.MessageBase;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

public abstract class e extends m {

    public e(MessageBase messageInfo, Object property, String fieldName) {
        super(messageInfo, property, fieldName);
    }

    public e(javax.xml.namespace.QName name, MessageBase messageInfo, String fieldName) {
        super(name, messageInfo, fieldName);
    }

    public e(MessageBase messageInfo, a_2 parent, int index) {
        super(messageInfo, parent, index);
    }

    protected void handleElement(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
        com.obnefen.jaxrpc.a.a.c desClass = null;
        javax.xml.namespace.QName type = null;

        // A nil attribute marks a NIL element
        String nil = attributes.getValue("http://www.w3.org/2001/XMLSchema-instance", "nil");
        // The 2001 schema-instance namespace is checked first. The 1999 namespace is only a
        // fallback.
        if (nil == null) {
            nil = attributes.getValue("http://www.w3.org/1999/XMLSchema-instance", "nil");
        }
        if (nil == null) {
            type = getType(name, attributes, context);
            if (type == null) {
                log.error("Could not find type for [" + name.getLocalPart() + "]");
            }

            // The instanceof checks below run in a fixed order. The first matching branch decides
            // which factory is called and which follow-up steps run.
            desClass = context.findDeserializer(type, context.getPartUse());
            Object def = null;
            if (desClass != null) {
                if (desClass instanceof com.obnefen.jaxrpc.a.a.g) {
                    com.obnefen.jaxrpc.a.a.h parent = newSimpleTypeDeserializerInfo(name, attributes, context);
                    desClass.beginDeserialization(context, parent);
                } else if (desClass instanceof com.obnefen.jaxrpc.a.a.i) {
                    // After beginDeserialization, the handleAttributes call casts this walker to
                    // g. newJavaBeanHandler must therefore return a g, or a ClassCastException
                    // follows.
                    e walker = newJavaBeanHandler(name, attributes, context);

                    desClass.beginDeserialization(context, walker);
                    // send handleAttributes the deserialized object and the WSDLType for it
                    com.obnefen.jaxrpc.a.a.i.handleAttributes(context, attributes, ((g) walker).getWSDLType(), walker.getDeserializedValue(), messageInfo.getPartUse());
                } else if (desClass instanceof b_2) {

                    // The handler is cast to a_2 so that start can be called right after
                    // beginDeserialization. newArrayHandler must therefore return an a_2.
                    e pHandler = newArrayHandler(name, attributes, context);
                    desClass.beginDeserialization(context, pHandler);
                    ((a_2) pHandler).start(name, attributes, context);
                } else if (desClass instanceof com.obnefen.jaxrpc.a.a.f) {
                    //Add enumeration handling
                    e edh = newEnumerationHandler(name, attributes, context);

                    desClass.beginDeserialization(context, edh);
                } else {
                    log.error("Unknow deserializer type [" + desClass.getClass().getName() + "]");
                }
            } else {
                log.error("Could not find deserializer[" + type + "]");
            }
        } else {

            // A nil element skips the type and deserializer lookup entirely. Its handler is pushed
            // directly.
            h nilHandler = newNILHandler(name, attributes, context);

            context.pushSOAPHandler(nilHandler);
        }
    }

    protected abstract h newNILHandler(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context);

    protected abstract e newArrayHandler(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context);

    protected abstract e newJavaBeanHandler(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context);

    protected abstract com.obnefen.jaxrpc.a.a.h newSimpleTypeDeserializerInfo(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context);

    protected abstract e newEnumerationHandler(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context);

    /**
     * Returns the XML type used for the deserializer lookup. A null result is logged and still
     * passed on to findDeserializer.
     */
    protected abstract javax.xml.namespace.QName getType(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context);

    public void endElement(javax.xml.namespace.QName name, com.obnefen.jaxrpc.a.a.d context) {

        if (log.isDebugEnabled()) {
            log.debug("TypedHandler.endElement: " + name);
        }

        super.endElement(name, context);
    }

    private static final Category log = Category.getInstance(com.obnefen.jaxrpc.a.a.a.e.class);
}
