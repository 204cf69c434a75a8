package com.obnefen.jaxrpc.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import javax.xml.namespace.QName;

/**
 * Tells a simple type deserializer where its value goes: a property of an enclosing object, a
 * slot of an enclosing array, or a part of the message (possibly through an href). The
 * deserializer copies these settings onto the handler it starts.
 */
public class h {

    private Object enclosingObject;

    private String propertyName;

    private QName partName;

    private String hrefID;

    private MessageBase messageInfo;

    private com.obnefen.jaxrpc.a.a.a.a_2 enclosingArrayHandler;

    /**
     * -1 when the value is not an array item.
     */
    private int index = -1;

    /**
     * The value goes into the named property of the object.
     */
    public h(Object enclosingObject, String propertyName) {
        this.enclosingObject = enclosingObject;
        this.propertyName = propertyName;
    }

    /**
     * The value goes into the given slot of the array being read.
     */
    public h(com.obnefen.jaxrpc.a.a.a.a_2 enclosingArrayHandler, int index) {
        this.enclosingArrayHandler = enclosingArrayHandler;
        this.index = index;
    }

    /**
     * The value is the named part of the message, referenced through hrefID when that is set.
     */
    public h(QName partName, MessageBase messageInfo, String hrefID) {
        this.partName = partName;
        this.messageInfo = messageInfo;
        this.hrefID = hrefID;
    }

    public Object getEnclosingObject() {
        return enclosingObject;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public QName getPartName() {
        return partName;
    }

    public String getHrefID() {
        return hrefID;
    }

    public MessageBase getMessageInfo() {
        return messageInfo;
    }

    public com.obnefen.jaxrpc.a.a.a.a_2 getEnclosingArrayHandler() {
        return enclosingArrayHandler;
    }

    public int getIndex() {
        return index;
    }
}
