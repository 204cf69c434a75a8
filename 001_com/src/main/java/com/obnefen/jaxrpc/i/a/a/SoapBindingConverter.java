/*
 * Builds a JWSDL soap:binding extension through the ExtensionRegistry, registered for parent type
 * javax.wsdl.Binding, and copies the source binding's style and transport URI onto it.
 */
package com.obnefen.jaxrpc.i.a.a;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.xml.namespace.QName;

public class SoapBindingConverter extends b {

    protected com.obnefen.jaxrpc.f.d.h soapBinding;

    protected final static QName SOAP_BINDING_QNAME = new QName("http://schemas.xmlsoap.org/wsdl/soap/", "binding");

    public SoapBindingConverter(Definition def, ExtensionRegistry extReg, com.obnefen.jaxrpc.f.d.h soapBinding) {

        super(def, extReg);
        this.soapBinding = soapBinding;
    }

    public Object convert() {

        SOAPBinding binding = null;

        try {

            // bindingClass is loaded by name on first use and cached in the static field; failure
            // to find the class surfaces as NoClassDefFoundError.
            binding = (SOAPBinding) this.extReg.createExtension(bindingClass == null
                                                                ? (bindingClass = Class.forName("javax.wsdl.Binding"))
                                                                : bindingClass, SOAP_BINDING_QNAME);
        }
        catch (WSDLException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        // Style and transport are copied as given, null included.
        binding.setStyle(this.soapBinding.getStyle());
        binding.setTransportURI(this.soapBinding.getTransport());

        return binding;
    }
    
    static Class bindingClass;
    
}
