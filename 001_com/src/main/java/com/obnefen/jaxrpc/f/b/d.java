/*
 * Builds the program's own WSDL model from a definition parsed with the javax.wsdl API, turning
 * each service, binding, port type, message and types section into model objects made by the
 * factory. readFile stores the import locator, installs the default factory and starts parsing.
 * The public add and create methods each build one model object, fill it from its javax.wsdl
 * counterpart and attach it to the given parent definition. Every add method needs the factory
 * that readFile sets. The overloaded addExtendibilityElement methods copy SOAP extension elements
 * and throw IllegalArgumentException for any other kind, and each caller decides whether to warn,
 * skip or drop.
 */
package com.obnefen.jaxrpc.f.b;

import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.f.d.k;
import com.obnefen.jaxrpc.f.d.l;
import com.obnefen.jaxrpc.f.d.m;
import com.obnefen.jaxrpc.f.d.n;
import com.obnefen.jaxrpc.f.d.o;
import com.obnefen.jaxrpc.f.d.p;
import com.obnefen.jaxrpc.f.d.q;
import com.obnefen.jaxrpc.f.d.r;
import com.obnefen.jaxrpc.f.d.s;
import com.obnefen.jaxrpc.f.d.t;
import com.obnefen.jaxrpc.f.d.v;
import com.obnefen.jaxrpc.f.d.w;
import com.obnefen.jaxrpc.f.d.x;
import com.obnefen.jaxrpc.f.d.y;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.http.HTTPBinding;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPHeaderFault;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * Build the metamodel starting from the root WSDL file.
 */

public class d extends g implements e {
    // Logger access
    private static final Category log =
        Category.getInstance(d.class);

    // Factory for the WSDL model
    protected t factory;

    /**
     * Stores the locator in the inherited twl field so the h instances created in addTypes can
     * resolve relative import and include locations. Then it installs the default factory, which
     * every add method uses, so no add call works before this method has run.
     */
    public a_2 readFile(com.obnefen.jaxrpc.util.b.b twl){
        this.twl = twl;
        //tell the factory that the default implementation should be used.
        factory = new com.obnefen.jaxrpc.f.d.a.a();
        //start parsing the file.
        a_2 wsdlDefinition = null;
        try{
            // A WSDLException is printed and swallowed here, so a file that fails to parse gives
            // the caller a null definition instead of an exception.
            wsdlDefinition = parseWSDLFile();
        }catch(javax.wsdl.WSDLException e){
            e.printStackTrace();
        }
        return wsdlDefinition;
    }

    /**
     * Every extensibility element inside types is cast to UnknownExtensibilityElement, so each
     * must wrap a raw DOM element such as an inline schema. All schemas found under all of them go
     * into one WSDL types object.
     */
    public void addTypes(Types types, a_2 parentDefinition){
        com.obnefen.jaxrpc.f.d.d wsdlType = factory.createWSDLTypes();
        List extElements = types.getExtensibilityElements();
        Iterator iter = extElements.iterator();
		//Iterate through the extensibility elements
        while(iter.hasNext()){
            UnknownExtensibilityElement wsdlExtEl = (UnknownExtensibilityElement) iter.next();
            Element wsdlNode = wsdlExtEl.getElement();

            //parse the embedded xsd file.
            h xs = new h(parentDefinition, twl);
            List schemasList = new ArrayList();
            // After this call the list holds the inline schema first, then depth first every
            // schema it imports and then every schema it includes, each followed by its own
            // imports and includes.
            xs.buildMetaModel(wsdlNode, schemasList);

            //get the schema list back and add each schema to the wsdlType
            Iterator iter2 = schemasList.iterator();
            while(iter2.hasNext()){
                com.obnefen.jaxrpc.f.e.XSDSchema mySchema = (com.obnefen.jaxrpc.f.e.XSDSchema) iter2.next();
                mySchema.getSchemaElements(9);
                wsdlType.addXSDSchema(mySchema);
            }
        }//end while
        // The types object is attached even when no embedded schema was found, so the definition
        // always gets one per types section.
        parentDefinition.addTypes(wsdlType);
    }

    /**
     * Ports are copied one by one through addPort, which can drop a port bound to an HTTP address.
     * The service is still attached when every port was dropped, and then it has no ports.
     */
    public void addService(QName serviceQName, Service wsdlService, a_2 parentDefinition){
        com.obnefen.jaxrpc.f.d.c service = factory.createService();
        service.setQName(serviceQName);
        Map wsdlPortsMap = wsdlService.getPorts();
        Iterator ipMapKeyIter = wsdlPortsMap.keySet().iterator();
        while(ipMapKeyIter.hasNext()){
            String portName = (String) ipMapKeyIter.next();
            this.addPort(service, portName, (Port) wsdlPortsMap.get(portName));
        }
        parentDefinition.addService(service);
    }

    /**
     * The binding refers to its port type only by QName through a reference object, so the
     * reference is looked up later by name and not held as an object.
     */
    public void addBinding(QName qname, Binding wsdlBinding, a_2 parentDefinition){
        com.obnefen.jaxrpc.f.d.f wsdlBindingElement = factory.createBinding();
        v wsdlBindingReference = factory.createReference();
        wsdlBindingElement.setQName(qname);
        PortType pt = wsdlBinding.getPortType();
        wsdlBindingReference.setQName(pt.getQName());
        wsdlBindingElement.setPortTypeReference(wsdlBindingReference);
        List extensibilityElementArray = wsdlBinding.getExtensibilityElements();
        Iterator eei = extensibilityElementArray.iterator();
        // A SOAPBinding is copied. An HTTPBinding makes the method return before addBinding, so
        // the binding, its operations and its port type are all left out, even when a SOAP element
        // came earlier in the list. Any other kind only logs a warning.
        while(eei.hasNext()){
            ExtensibilityElement e2 = (ExtensibilityElement) eei.next();
            try{
                this.addExtendibilityElement(wsdlBindingElement, e2);
            }catch(java.lang.IllegalArgumentException e){
            		// The binding is not bound to a SOAP binding.
            		if(e2 instanceof HTTPBinding) {
            			//HTTP bindings are not handled: don't add this binding
            			// and remove its port type.
            			parentDefinition.removePortType(pt.getQName());
            			return;
            		}else log.warn("Unsupported extensibility element type: "+e2.getClass().getName()+" for binding "+wsdlBinding.getQName().getLocalPart());
            }
        }
        //iterate through the binding operations and add the binding operation elements
        List lstOfBindingOps = wsdlBinding.getBindingOperations();
        Iterator bindingOpIt = lstOfBindingOps.iterator();
        // Binding operations are copied only for bindings that are not HTTP, since the HTTP case
        // has already returned above.
        while(bindingOpIt.hasNext()){
            this.addBindingOperation(wsdlBindingElement,(BindingOperation) bindingOpIt.next());
        }
        //finally add the binding element to the parent
        parentDefinition.addBinding(wsdlBindingElement);
    }

    public void addPortType(QName qname, PortType wsdlPortType, a_2 parentDefinition){
        // The debug check avoids building the message string when debug logging is off.
        if(log.isDebugEnabled())log.debug("Adding portType: "+wsdlPortType.getQName());
        com.obnefen.jaxrpc.f.d.b portType = factory.createPortType();
        portType.setQName(qname);
        // iterate through the operations and add the defined ones
        List operations = wsdlPortType.getOperations();
        Iterator it = operations.iterator();
        while(it.hasNext()){
            Operation wsdlOperation = (Operation) it.next();
            if(log.isDebugEnabled())log.debug("Operation name: "+wsdlOperation.getName());
            // In javax.wsdl an undefined operation is one that is referenced but never declared,
            // so skipping it keeps operations with no input or output out of the model.
            if(!wsdlOperation.isUndefined()) // add if its not undefined
                this.addOperation(portType, wsdlOperation);
        }
        parentDefinition.addPortType(portType);
    }

    public void addMessage(QName qname, Message msgElement, a_2 parentDefinition){
        n message = factory.createMessage();
        message.setQName(qname);
        // getOrderedParts(null) returns all parts in document order, so model parts keep the order
        // in which the message declares them.
        List parts = msgElement.getOrderedParts(null);
        Iterator it = parts.iterator();
        while(it.hasNext()){
            Part wsdlPart = (Part) it.next();
            this.addPart(message, wsdlPart.getName(), wsdlPart);
        }
        parentDefinition.addMessage(message);
    }

    /**
     * A non-null defaultTNS overrides the document's targetNamespace. For example, with a default
     * of "urn:a" and a document declaring "urn:b", the model takes "urn:a". With a null default it
     * takes "urn:b". The QName is set the same way in both branches.
     */
    public a_2 createDefinition(QName qname, Definition wsdlDefinition, a_2 inDefinition, String defaultTNS){
        a_2 wsdlDef = factory.createDefinition(inDefinition);
        if(defaultTNS!=null){
            wsdlDef.setQName(qname);
            wsdlDef.setTargetNamespace(defaultTNS);
        }else{
            wsdlDef.setQName(qname);
            wsdlDef.setTargetNamespace(wsdlDefinition.getTargetNamespace());
        }
        //copy the map of namespaces
        Map xmlNamespacesMap = wsdlDefinition.getNamespaces();
        Iterator it = xmlNamespacesMap.keySet().iterator();
        while(it.hasNext()){
            String prefix = (String) it.next();
            wsdlDef.addXMLNamespace(factory.createXMLNamespace(prefix,(String) xmlNamespacesMap.get(prefix)));
        }
        return wsdlDef;
    }

    /**
     * Does nothing. Prefix mappings reach the model only through the copy in createDefinition.
     */
    public void addNamespace(String prefix, String namespaceURI, a_2 parentDefinition){
    }

    /**
     * The port name comes from wsdlPort.getName() and not from the name argument. If a port has an
     * HTTP address the method returns before service.addPort, so that port is dropped. Other
     * unsupported elements are logged and the port is kept.
     */
    protected void addPort(com.obnefen.jaxrpc.f.d.c service, String name, Port wsdlPort){
        com.obnefen.jaxrpc.f.d.e port = factory.createPort();
        v wsdlPortReference = factory.createReference();
        port.setName(wsdlPort.getName());
        // The port must resolve to a binding, since getBinding() is dereferenced here to take its
        // QName.
        wsdlPortReference.setQName(wsdlPort.getBinding().getQName());
        port.setBindingReference(wsdlPortReference);
        Iterator extIt = wsdlPort.getExtensibilityElements().iterator();
        while(extIt.hasNext()){
            ExtensibilityElement e = (ExtensibilityElement) extIt.next();
            try{
                this.addExtendibilityElement(port, e);
            }catch(java.lang.IllegalArgumentException ie){
            		if(e instanceof HTTPAddress) {
            			//skip ports with an HTTP address
            			return;
            		}else log.warn("Unsupported extensibility element type: "+e.getClass().getName()+" for port "+wsdlPort.getName());
            }
        }
        service.addPort(port);
    }

    protected void addExtendibilityElement(com.obnefen.jaxrpc.f.d.e wsdlPort, ExtensibilityElement ei)
    		throws java.lang.IllegalArgumentException {
        // Only a SOAP address is copied, as its location URI. Throwing for any other kind lets
        // addPort tell HTTP addresses apart from other unsupported elements.
        if(ei instanceof SOAPAddress){
            SOAPAddress wsdlSOAPAddress = (SOAPAddress) ei;
            q soapAddress = factory.createSOAPAddress();
            soapAddress.setLocation(wsdlSOAPAddress.getLocationURI());
            wsdlPort.setSOAPAddress(soapAddress);
        }else throw new IllegalArgumentException();
    }

    //Binding
    protected void addBindingOperation(com.obnefen.jaxrpc.f.d.f wsdlBindingElement, BindingOperation bindingOperation){
        // SOAP operation elements are copied, and any other kind is only logged. The input is
        // always built, so a binding operation must have a binding input, because addBindingInput
        // dereferences it. The output is built only when present, which allows one-way operations.
        com.obnefen.jaxrpc.f.d.g wsdlBindingOperation = factory.createBindingOperation();
        wsdlBindingOperation.setName(bindingOperation.getName());
        Iterator extIt = bindingOperation.getExtensibilityElements().iterator();
        while(extIt.hasNext()){
            ExtensibilityElement element = (ExtensibilityElement) extIt.next();
            try{
                this.addExtendibilityElement(wsdlBindingOperation, element);
            }catch(java.lang.IllegalArgumentException e){
                log.warn("Unsupported extensibility element type: "+element.getClass().getName()+" for binding operation"+bindingOperation.getName());
            }
        }
        this.addBindingInput(wsdlBindingOperation, bindingOperation.getBindingInput());
        BindingOutput bindingOutput = bindingOperation.getBindingOutput();
        if(bindingOutput!=null)
            this.addBindingOutput(wsdlBindingOperation, bindingOutput);
        wsdlBindingElement.addBindingOperation(wsdlBindingOperation);
    }

    protected void addBindingInput(com.obnefen.jaxrpc.f.d.g wsdlBindingOperation, BindingInput wsdlInput){
        // Each extension element of the input goes to the overload that accepts the binding input
        // object. Elements that are neither body nor header are logged and skipped, and the input
        // is attached either way.
        com.obnefen.jaxrpc.f.d.i wsdlBindingInput = factory.createBindingInput();
        wsdlBindingInput.setName(wsdlInput.getName());
        Iterator extIt = wsdlInput.getExtensibilityElements().iterator();
        while(extIt.hasNext()){
            ExtensibilityElement element = (ExtensibilityElement) extIt.next();
            try{
                this.addExtendibilityElement(wsdlBindingInput, element);
            }catch(java.lang.IllegalArgumentException e){
                log.warn("Unsupported extensibility element type: "+element.getClass().getName()+" for binding input "+wsdlInput.getName());
            }
        }
        wsdlBindingOperation.setBindingInput(wsdlBindingInput);
    }

    protected void addBindingOutput(com.obnefen.jaxrpc.f.d.g wsdlBindingOperation, BindingOutput wsdlOutput){
        r wsdlBindingOutput = factory.createBindingOutput();
        wsdlBindingOutput.setName(wsdlOutput.getName());
        List extensibilityElements = wsdlOutput.getExtensibilityElements();
        // A count other than one is only logged, and processing goes on. An output with no
        // extension elements is still attached without a body, and one with several has each of
        // them applied in turn.
        if(extensibilityElements.size() != 1)
            log.error("The binding output: "+wsdlOutput.getName()+" for binding operation: "+wsdlBindingOperation.getName()+" has a number for extElements that differs from 1");
        Iterator extIt = extensibilityElements.iterator();
        while(extIt.hasNext()){
            ExtensibilityElement element = (ExtensibilityElement) extIt.next();
            try{
                this.addExtendibilityElement(wsdlBindingOutput, element);
            }catch(java.lang.IllegalArgumentException e){
                log.warn("Unsupported extensibility element type: "+element.getClass().getName()+" for binding output "+wsdlOutput.getName());
            }
        }
        wsdlBindingOperation.setBindingOutput(wsdlBindingOutput);
    }

    protected void addExtendibilityElement(s wsdlBOB, ExtensibilityElement ext_el) throws java.lang.IllegalArgumentException{
        // A SOAP body is set as the single body of the input or output, and its use, encoding
        // styles and namespace are copied.
        if(ext_el instanceof SOAPBody){
            SOAPBody wsdlSOAPBody = (SOAPBody) ext_el;
            com.obnefen.jaxrpc.f.d.j soapBody = factory.createSOAPBody();
            soapBody.setUse(wsdlSOAPBody.getUse());
            soapBody.setEncodingStyles(wsdlSOAPBody.getEncodingStyles());
            soapBody.setNamespace(wsdlSOAPBody.getNamespaceURI());
            wsdlBOB.setSoapBody(soapBody);
        }else if(ext_el instanceof SOAPHeader){
            SOAPHeader wsdlHeader = (SOAPHeader) ext_el;
            w header = factory.createSOAPHeader();
            header.setEncodingStyles(wsdlHeader.getEncodingStyles());
            header.setMessage(wsdlHeader.getMessage());
            header.setNamespace(wsdlHeader.getNamespaceURI());
            header.setPart(wsdlHeader.getPart());
            header.setUse(wsdlHeader.getUse());
            //iterate through the faults
            List faults = wsdlHeader.getSOAPHeaderFaults();
            Iterator it = faults.iterator();
            while(it.hasNext()){
                SOAPHeaderFault theFault = (SOAPHeaderFault) it.next();
                x soapHeaderFault = factory.createSOAPHeaderFault();
                //fill in the headerfault element
                soapHeaderFault.setEncodingStyles(theFault.getEncodingStyles());
                soapHeaderFault.setMessage(theFault.getMessage());
                soapHeaderFault.setNamespace(theFault.getNamespaceURI());
                soapHeaderFault.setPart(theFault.getPart());
                soapHeaderFault.setUse(theFault.getUse());
                //add the fault to the header
                header.addHeaderFault(soapHeaderFault);
            }
            wsdlBOB.addSoapHeader(header);
        }else throw new IllegalArgumentException();
    }

    protected void addExtendibilityElement(com.obnefen.jaxrpc.f.d.g wsdlBOE, ExtensibilityElement ext_el)
    		throws java.lang.IllegalArgumentException {
        // Copies the soapAction URI and the style, and throws for any other kind so the caller can
        // log it.
        if(ext_el instanceof SOAPOperation){
            SOAPOperation wsdlSOAPOp = (SOAPOperation) ext_el;
            k soapOperation = factory.createSOAPOperation();
            soapOperation.setSoapAction(wsdlSOAPOp.getSoapActionURI());
            soapOperation.setStyle(wsdlSOAPOp.getStyle());
            wsdlBOE.setSOAPOperation(soapOperation);
        }else throw new IllegalArgumentException();
    }

    protected void addExtendibilityElement(com.obnefen.jaxrpc.f.d.f wsdlBindingElement, ExtensibilityElement ext_el)
    		throws java.lang.IllegalArgumentException {
        // The style and transport URI are copied from the SOAP binding. Throwing for non-SOAP
        // elements lets addBinding spot an HTTP binding and drop it.
        if(ext_el instanceof SOAPBinding){
            SOAPBinding wsdlSOAPBinding = (SOAPBinding) ext_el;
            com.obnefen.jaxrpc.f.d.h soapBinding = factory.createSOAPBinding();
            //set the style of the binding
            soapBinding.setStyle(wsdlSOAPBinding.getStyle());
            //set the transport binding
            soapBinding.setTransport(wsdlSOAPBinding.getTransportURI());
            wsdlBindingElement.setSOAPBinding(soapBinding);
        }else throw new IllegalArgumentException();
    }

    //PortType code
    protected void addOperation(com.obnefen.jaxrpc.f.d.b wsdlPortType, javax.wsdl.Operation wsdlOperation){
        // The input is always added, so the operation must have one, because addInput dereferences
        // it. The output is added only when present. Faults are added in the iteration order of
        // the fault map's keys.
        if(log.isDebugEnabled()) log.debug("Adding operation: "+wsdlOperation.getName()+" - from portType: "+wsdlPortType.getQName());
        l operation = factory.createOperation();
        operation.setName(wsdlOperation.getName());
        operation.setParameterOrder(wsdlOperation.getParameterOrdering());
        this.addInput(operation, wsdlOperation.getInput());
        Output wsdlOutput = wsdlOperation.getOutput();
        if(wsdlOutput!=null)
            this.addOutput(operation, wsdlOutput);
        Map faultMap = wsdlOperation.getFaults();
        Iterator it = faultMap.keySet().iterator();
        while(it.hasNext()){
            String key = (String) it.next();
            this.addFault(operation, (javax.wsdl.Fault) faultMap.get(key));
        }
        wsdlPortType.addOperation(operation);
    }

    protected void addInput(l wsdlOperation, Input wsdlInput){
        if(log.isDebugEnabled()) log.debug("Adding input to operation: "+wsdlOperation.getName());
        m input = factory.createInput();
        v wsdlInputReference = factory.createReference();
        input.setName(wsdlInput.getName());
        // The input points to its message only by QName, so the message does not need to be in the
        // model yet.
        wsdlInputReference.setQName(wsdlInput.getMessage().getQName());
        input.setMessageReference(wsdlInputReference);
        wsdlOperation.setInput(input);
    }

    /**
     * Besides the reference by QName, this method changes the message itself in rootDefinition, so
     * the fault's message must already be findable there when port types are read.
     */
    protected void addFault(l wsdlOperation, Fault wsdlFault){
        y fault = factory.createFault();
        v wsdlFaultReference = factory.createReference();
        fault.setName(wsdlFault.getName());
        QName q = wsdlFault.getMessage().getQName();
        wsdlFaultReference.setQName(q);
        fault.setMessageReference(wsdlFaultReference);
		/* Iterating through all parts for this message and setting the
		 * 'part.isFault' property to true */
        o[] parts =  rootDefinition.findMessage(q).getParts();
        for (int i = 0; i < parts.length; i++){
            parts[i].setFault(true);
        }

        wsdlOperation.addFault(fault);
    }

    protected void addOutput(l wsdlOperation, Output wsdlOutput){
        p output = factory.createOutput();
        v wsdlOutputReference = factory.createReference();
        output.setName(wsdlOutput.getName());
        wsdlOutputReference.setQName(wsdlOutput.getMessage().getQName());
        output.setMessageReference(wsdlOutputReference);
        wsdlOperation.setOutput(output);
    }

    //Message code
    protected void addPart(n wsdlMessage, String key, Part wsdlPart){
        // The type name and the element name are both copied without checking which one the part
        // declares, so code that reads a part must handle either one being absent.
        o part = factory.createPart();
        part.setName(wsdlPart.getName());
        part.setType(wsdlPart.getTypeName());
        part.setElementName(wsdlPart.getElementName());
        wsdlMessage.addPart(part);
    }

}
