/*
 * Array handler used when the part-use flag is false. When a nested array element appears,
 * newArrayHandler reads that element's SOAP-encoding arrayType attribute. It returns a new i
 * attached to this array at the current index.
 */
package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

public class i extends a_2 {

    public i(MessageBase messageInfo, Object property, String fieldName, com.obnefen.jaxrpc.a.a.a_2 arrayInfo) {
        super(messageInfo, property, fieldName, arrayInfo);
    }

    public i(MessageBase messageInfo, a_2 parent, int index, com.obnefen.jaxrpc.a.a.a_2 arrayInfo) {
        super(messageInfo, parent, index, arrayInfo);
    }

    public i(javax.xml.namespace.QName name, com.obnefen.jaxrpc.a.a.a_2 arrayInfo, MessageBase messageInfo, String fieldName) {
        super(name, arrayInfo, messageInfo, fieldName);
    }

    /**
     * The nested array info is parsed from the element's own arrayType attribute, not taken from
     * this array's type.
     */
    protected e newArrayHandler(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
        String className = attributes.getValue("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");
        com.obnefen.jaxrpc.a.a.a_2 ai = new com.obnefen.jaxrpc.a.a.a_2(className, context);

        return new i(this.getMessageInfo(), this, this.currentArrayIndex, ai);
    }

    private static final Category log = Category.getInstance(i.class);
    
}
