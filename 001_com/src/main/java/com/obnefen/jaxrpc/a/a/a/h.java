/*
 * Handler for an element marked nil. Its property constructor forces the deserialized value to
 * null. The array-index and QName constructors leave that value to the superclass.
 */
package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import org.apache.log4j.Category;

public class h extends MessageHandlerBase {

    public h(MessageBase msgInfo, Object value, String name) {
        super(msgInfo, value, name);

        // A NIL element deserializes to null.
        this.setDeserializedValue(null);
    }

    public h(MessageBase msgInfo, a_2 parent, int currentIndex) {
        super(msgInfo, parent, currentIndex);
    }

    public h(javax.xml.namespace.QName name, MessageBase msgInfo) {
        super(name, msgInfo);
    }
    private static final Category log = Category.getInstance(h.class);
}
