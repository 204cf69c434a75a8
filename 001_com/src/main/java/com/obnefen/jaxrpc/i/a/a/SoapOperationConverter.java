/*
 * Builds a JWSDL soap:operation extension through the ExtensionRegistry for parent type
 * javax.wsdl.BindingOperation and sets its SOAP action URI from the source operation.
 */
package com.obnefen.jaxrpc.i.a.a;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

public class SoapOperationConverter extends b {

    protected com.obnefen.jaxrpc.f.d.k soapOperation;

    protected final static QName SOAP_OPERATION_QNAME = new QName("http://schemas.xmlsoap.org/wsdl/soap/", "operation");

    public SoapOperationConverter(Definition def, ExtensionRegistry extReg, com.obnefen.jaxrpc.f.d.k soapOperation) {

        super(def, extReg);
        this.soapOperation = soapOperation;
    }

    public Object convert() {

        // This local shadows the field of the same name; the field, reached as this.soapOperation,
        // is the source, while the local is the JWSDL result.
        SOAPOperation soapOperation = null;
		
        try {

            // The class object is loaded by name on the first call and kept in the static field;
            // ClassNotFoundException becomes NoClassDefFoundError.
            soapOperation = (SOAPOperation) this.extReg.createExtension(bindingOperationClass == null
                                                                        ? (bindingOperationClass = Class.forName(
                                                                                   "javax.wsdl.BindingOperation"))
                                                                        : bindingOperationClass, SOAP_OPERATION_QNAME);
        }
        catch (WSDLException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        
        soapOperation.setSoapActionURI(this.soapOperation.getSoapAction());        
        
        return soapOperation;
    }
    
    static Class bindingOperationClass;
}
