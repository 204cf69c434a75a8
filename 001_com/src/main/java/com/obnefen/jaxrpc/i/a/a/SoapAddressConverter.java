/*
 * Builds a JWSDL soap:address extension for a port and copies the source location URI into it; the
 * registry is asked for the extension registered for parent type javax.wsdl.Port and the
 * soap:address QName.
 */
package com.obnefen.jaxrpc.i.a.a;

import com.obnefen.jaxrpc.f.d.q;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.xml.namespace.QName;

public class SoapAddressConverter extends b {

    protected q soapAddress;

    protected final static QName SOAP_ADDRESS_QNAME = new QName("http://schemas.xmlsoap.org/wsdl/soap/", "address");

    public SoapAddressConverter(Definition def, ExtensionRegistry extReg, q soapAddress) {

        super(def, extReg);
        this.soapAddress = soapAddress;
    }

    public Object convert() {

        SOAPAddress sa = null;

        try {

            // The Port class is looked up on first use and cached in the static field; a
            // ClassNotFoundException is rethrown as NoClassDefFoundError.
            sa = (SOAPAddress) this.extReg.createExtension(portClass == null
                                                           ? (portClass = Class.forName("javax.wsdl.Port")) : portClass,
                                                           SOAP_ADDRESS_QNAME);
        }
        catch (WSDLException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        sa.setLocationURI(this.soapAddress.getLocation());

        return sa;
    }
    
    static Class portClass;
}
