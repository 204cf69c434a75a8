/*
 * Turns one source binding operation into a JWSDL BindingOperation created by the target
 * Definition. The soap:operation is always converted with SoapOperationConverter and attached, so
 * the source must supply one. Input and output are optional; each one present becomes a
 * BindingInput or BindingOutput with the same name and a soap:body converted by SoapBodyConverter.
 * The result is returned, not added to the Definition.
 */
package com.obnefen.jaxrpc.i.a.a;

import com.obnefen.jaxrpc.f.d.r;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;

public class BindingOperationConverter extends b {

    /**
     * Source operation; only its name, SOAP operation, input and output are read.
     */
    protected com.obnefen.jaxrpc.f.d.g bindingOperation;

    public BindingOperationConverter(Definition def, ExtensionRegistry extReg, com.obnefen.jaxrpc.f.d.g bindingOperation) {

        super(def, extReg);
        this.bindingOperation = bindingOperation;
    }

    public Object convert() {

        BindingOperation bo = this.def.createBindingOperation();

        bo.setName(this.bindingOperation.getName());

        // soap:operation
        com.obnefen.jaxrpc.f.d.k bop = this.bindingOperation.getSOAPOperation();

        SOAPOperation wbop = (SOAPOperation) new SoapOperationConverter(this.def, this.extReg, bop).convert();

        bo.addExtensibilityElement(wbop);

        // soap:body (input)
        com.obnefen.jaxrpc.f.d.i bi = this.bindingOperation.getBindingInput();

        // With no input, the operation gets no BindingInput; the output below follows the same
        // rule.
        if (bi != null) {

            BindingInput wbi = this.def.createBindingInput();

            wbi.setName(bi.getName());

            com.obnefen.jaxrpc.f.d.j sb = bi.getSoapBody();

            SOAPBody wsb = (SOAPBody) new SoapBodyConverter(this.def, this.extReg, sb).convert();

            wbi.addExtensibilityElement(wsb);

            bo.setBindingInput(wbi);
        }

        // soap:body (output)
        r bo2 = this.bindingOperation.getBindingOutput();

        if (bo2 != null) {

            BindingOutput wbo = this.def.createBindingOutput();

            wbo.setName(bo2.getName());

            com.obnefen.jaxrpc.f.d.j sb = bo2.getSoapBody();

            SOAPBody wsb = (SOAPBody) new SoapBodyConverter(this.def, this.extReg, sb).convert();

            wbo.addExtensibilityElement(wsb);

            bo.setBindingOutput(wbo);
        }

        return bo;
    }
}
