/*
 * Builds a JWSDL soap:body extension via the ExtensionRegistry for parent type
 * javax.wsdl.BindingInput and copies the source body's use, namespace URI and list of encoding
 * styles onto it. BindingOperationConverter calls it for both input and output bodies.
 */
package com.obnefen.jaxrpc.i.a.a;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.xml.namespace.QName;

public class SoapBodyConverter extends b {

    protected com.obnefen.jaxrpc.f.d.j soapBody;

    protected final static QName SOAP_BODY_QNAME = new QName("http://schemas.xmlsoap.org/wsdl/soap/", "body");

    public SoapBodyConverter(Definition def, ExtensionRegistry extReg, com.obnefen.jaxrpc.f.d.j soapBody) {

        super(def, extReg);
        this.soapBody = soapBody;
    }

    public Object convert() {

        SOAPBody sb = null;

        try {

            // The BindingInput class is resolved by name once and cached in a static field; a
            // ClassNotFoundException is rethrown as NoClassDefFoundError.
            sb = (SOAPBody) this.extReg.createExtension(bindingInputClass == null
                                                        ? (bindingInputClass = Class.forName("javax.wsdl.BindingInput"))
                                                        : bindingInputClass, SOAP_BODY_QNAME);
        }
        catch (WSDLException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        sb.setUse(this.soapBody.getUse());
        sb.setNamespaceURI(this.soapBody.getNamespace());
        sb.setEncodingStyles(this.soapBody.getEncodingStylesList());

        return sb;
    }
    
    static Class bindingInputClass;
}
