/*
 * Array handler used when the part-use flag is true. Unless the array is an XSD list, start
 * records the first element's name as the item name and sends that element through startElement.
 * Any element with a different name ends the array and is passed to the handler that is then
 * current. Nested arrays take their info from this array's helper class instead of an attribute.
 */
package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

public class j extends a_2 {

    public j(MessageBase messageInfo, Object property, String fieldName, com.obnefen.jaxrpc.a.a.a_2 arrayInfo) {
        super(messageInfo, property, fieldName, arrayInfo);
    }

    public j(MessageBase messageInfo, a_2 parent, int index, com.obnefen.jaxrpc.a.a.a_2 arrayInfo) {
        super(messageInfo, parent, index, arrayInfo);
    }

    public j(javax.xml.namespace.QName name, com.obnefen.jaxrpc.a.a.a_2 arrayInfo, MessageBase messageInfo, String fieldName) {
        super(name, arrayInfo, messageInfo, fieldName);
    }

    public void start(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
        super.start(name, attributes, context);
        // For an XSD list no item name is recorded, so startElement here relies on setItemQName
        // having been called some other way.
        if (!this.isXSDList()) {
            this.setItemQName(name);
            this.startElement(name, attributes, context);
        }
    }
    private javax.xml.namespace.QName itemQName;

    protected javax.xml.namespace.QName getItemQName() {
        return itemQName;
    }

    protected void setItemQName(javax.xml.namespace.QName qname) {
        itemQName = qname;
    }

    /**
     * The class name comes from arrayHelper's array class, because the element carries no
     * arrayType attribute.
     */
    protected e newArrayHandler(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
        com.obnefen.jaxrpc.a.a.a_2 ai = null;
        String className = this.arrayHelper.getArrayClass().getName();

        ai = new com.obnefen.jaxrpc.a.a.a_2(className, context);

        return new j(this.getMessageInfo(), this, this.currentArrayIndex, ai);
    }

    /**
     * After the superclass finishes, the same end tag is forwarded to whatever handler is current
     * after that call.
     */
    public void endElement(javax.xml.namespace.QName name, com.obnefen.jaxrpc.a.a.d context) {

        if (log.isDebugEnabled()) {
            log.debug("ArrayHandlerLiteral.endElement: " + name);
        }

        super.endElement(name, context);

        // Let the deserializer finish.
        b dh = (b) context.getCurrentSOAPHandler();

        dh.endElement(name, context);
    }

    public void startElement(javax.xml.namespace.QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {

        if (log.isDebugEnabled()) {
            log.debug("ArrayHandlerLiteral.startElement: " + name);
        }

        javax.xml.namespace.QName itemQName = this.getItemQName();

        // Only elements named like the first item continue the array. For example, with items
        // named "item", a following "total" element closes the array via
        // super.endElement(itemQName). Its startElement is then replayed on the handler the
        // context reports as current.
        if (itemQName.equals(name)) {
            super.startElement(name, attributes, context);
        } else {
            super.endElement(itemQName, context);

            // Let the next level SOAPHandler handle the actual startElement.
            b dh = (b) context.getCurrentSOAPHandler();

            dh.startElement(name, attributes, context);
        }
    }
    private static final Category log = Category.getInstance(j.class);
}
