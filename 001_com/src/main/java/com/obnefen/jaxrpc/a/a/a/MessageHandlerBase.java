/*
 * Gives subclasses a common base that adds no fields or logic of its own, only three protected
 * constructors that forward their arguments unchanged to the superclass m.
 */
package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

public class MessageHandlerBase extends m {
    private static final Category log = Category
            .getInstance(MessageHandlerBase.class);

    protected MessageHandlerBase(MessageBase messageInfo, Object enclosingObject,
            String enclosingPropertyName) {
	super(messageInfo, enclosingObject, enclosingPropertyName);
    }

    /**
     * Unlike the other two forms, this one fixes the superclass's third argument to null.
     */
    protected MessageHandlerBase(QName elementName,
            MessageBase messageInfo) {
	super(elementName, messageInfo, null);
    }

    protected MessageHandlerBase(MessageBase messageInfo,
            a_2 deserializerInfo, int pos) {
	super(messageInfo, deserializerInfo, pos);
    }
}
