/*
 * Fills in one named part of a message once a referenced value has been resolved. The part name
 * and message are fixed at construction, and idResolved looks the part up again on each call. The
 * stored XML type is only kept and returned here.
 */
package com.obnefen.jaxrpc.a.a.b;

import com.obnefen.jaxrpc.a.WritablePart;
import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * Reference handler that stores the resolved value in a named part of the message.
 */
public class a
    extends e
{

    private JavaType javaType;
    private Class classType;
    private QName xmlType;
    private QName partName;
    private com.obnefen.jaxrpc.a.MessageBase messageInfo;
    private static final Category log = Category.getInstance(com.obnefen.jaxrpc.a.a.b.e.class);

    public a(QName partName, com.obnefen.jaxrpc.a.MessageBase _messageInfo)
    {
        this.partName = partName;
        this.messageInfo = _messageInfo;
    }

    public void idResolved(Object value)
    {
        WritablePart valQName = (WritablePart)messageInfo.findPart(partName);
        // When the part's class is DataHandler-assignable, a String value is wrapped into a
        // DataHandler by the base class, and any other value is stored as it is.
        value = checkMimeValue(valQName.getClassType(), value);
        valQName.setValue(value);
    }

    public QName getXmlType()
    {
        return xmlType;
    }

    public void setXmlType(QName xmlType)
    {
        this.xmlType = xmlType;
    }

    public void setClassType(Class classType)
    {
        this.classType = classType;
    }

    public void setJavaType(JavaType javaType)
    {
        this.javaType = javaType;
    }
}
