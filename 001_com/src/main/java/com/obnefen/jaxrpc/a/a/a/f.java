package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import org.apache.log4j.Category;

/**
 * Handler for an href multi-reference. If the ID is already resolved, the object is used as the
 * value at once. Otherwise a listener is registered to fill in the target once the ID is resolved.
 */
public class f extends MessageHandlerBase {

    public f(javax.xml.namespace.QName name, MessageBase msgInfo, String href, com.obnefen.jaxrpc.a.a.d context) {
        super(name, msgInfo);

        // Get the object for the ID. If it is already loaded - set it to the value.
        Object obj = context.getResolvedID(href);
        if (obj != null) {
            this.setDeserializedValue(obj);
        } else { // - if not loaded we must register it for deserilization.
            // This listener targets the element by name.
            com.obnefen.jaxrpc.a.a.b.a info = new com.obnefen.jaxrpc.a.a.b.a(name, msgInfo);
            info.setID(href);
            context.registerDeserializationListener(info);
        }
    }

    public f(MessageBase msgInfo, Object value, String name, String href, com.obnefen.jaxrpc.a.a.d context) {
        super(msgInfo, value, name);

        // Get the object for the ID. If it is already loaded - set it to the value.
        Object obj = context.getResolvedID(href);
        if (obj != null) {
            this.setDeserializedValue(obj);
        } else { // - if not loaded we must register it for deserilization.
            // This listener targets the property named name on value.
            com.obnefen.jaxrpc.a.a.b.c info = new com.obnefen.jaxrpc.a.a.b.c(name, value);
            info.setID(href);
            context.registerDeserializationListener(info);
        }
    }

    protected f(MessageBase msgInfo, a_2 parent, int currentIndex, String href, com.obnefen.jaxrpc.a.a.d context) {
        super(msgInfo, parent, currentIndex);

        // Get the object for the ID. If it is already loaded - set it to the value.
        Object obj = context.getResolvedID(href);
        if (obj != null) {
            this.setDeserializedValue(obj);
        } else { // - if not loaded we must register it for deserilization.
            // This listener targets slot currentIndex of the parent array.
            com.obnefen.jaxrpc.a.a.b.d info = new com.obnefen.jaxrpc.a.a.b.d(currentIndex, parent);
            info.setID(href);
            context.registerDeserializationListener(info);
        }
    }

    private static final Category log = Category.getInstance(com.obnefen.jaxrpc.a.a.a.f.class.getName());
}
