/*
 * Turns the model definition into a WSDL4J Definition and writes it as a WSDL file. generate
 * creates the factory, extension registry and Definition and stores them in fields that the other
 * methods read, so those methods work only after generate has set them. It then declares
 * namespaces and converts the schemas into the types section. Next it walks each service's ports:
 * every port builds its binding, which builds its port type, and each is added to the Definition
 * as it is made. SOAP addresses, SOAP bindings, operations and binding operations come from
 * separate converter classes.
 */
package com.obnefen.jaxrpc.i.a.b;

import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.f.d.c;
import com.obnefen.jaxrpc.f.d.d;
import com.obnefen.jaxrpc.f.d.e;
import com.obnefen.jaxrpc.f.d.f;
import com.obnefen.jaxrpc.f.d.g;
import com.obnefen.jaxrpc.f.d.l;
import com.obnefen.jaxrpc.f.d.q;
import com.obnefen.jaxrpc.f.NamespaceDeclaration;
import com.obnefen.jaxrpc.i.a.a.SoapAddressConverter;
import com.obnefen.jaxrpc.i.a.a.SoapBindingConverter;
import com.obnefen.jaxrpc.i.a.a.TypesConverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;

public class WsdlGenerator extends AbstractGenerator {
	protected ExtensionRegistry extReg;
	protected Definition def;

	public WsdlGenerator(a_2 def, File file) {
		super();
		setDefinition (def);
		setOutputFile (file);
	}

	public void generate() throws IOException {
		WSDLFactory factory = null;

		try {
			factory = WSDLFactory.newInstance();
		} catch (WSDLException e) {
			e.printStackTrace();
		}

		extReg = factory.newPopulatedExtensionRegistry();
		def = factory.newDefinition();

		def.addNamespace("tns", definition.getTargetNamespace());
		NamespaceDeclaration[] namespaces = definition.getXMLNamespaces();
		for (int i=0; i<namespaces.length; i++) {
			def.addNamespace(namespaces[i].getPrefix(), namespaces[i].getValue());
		}
		// The standard SOAP, schema and SOAP encoding prefixes are added after the model's own, so
		// under the Definition's per-prefix map they replace any model declaration with the same
		// prefix, just as a model tns replaces the one above.
		def.addNamespace("wsdlsoap", "http://schemas.xmlsoap.org/wsdl/soap/");
		def.addNamespace("xsd", "http://www.w3.org/2001/XMLSchema");
		def.addNamespace("soapenc", "http://schemas.xmlsoap.org/soap/encoding/");

		def.setTargetNamespace(definition.getTargetNamespace());
		def.setQName(definition.getQName());

		// Types go in before services; port types and bindings are reached only through each
		// port's binding, in createService.
		addTypes(definition.getTypes());
		definition.getPortTypes();

		definition.getBindings();

		addServices(definition.getServices());

		WSDLWriter writer = factory.newWSDLWriter();
		try {
			writer.writeWSDL(def, new FileOutputStream(getOutputFile()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (WSDLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each schema becomes one extensibility element of a single types section, and the converter's
	 * result must be an UnknownExtensibilityElement or the cast fails. An empty array still sets
	 * an empty types section.
	 */
	private void addTypes(d[] xmlSchemas) {
		javax.wsdl.Types types = def.createTypes();

		for (int i = 0; i < xmlSchemas.length; i++) {
			TypesConverter conv = new TypesConverter(def, extReg, xmlSchemas[i]);
			types.addExtensibilityElement((UnknownExtensibilityElement) conv.convert());
		}

		def.setTypes(types);
	}

	protected void addServices(c[] xmlServices) {
		for (int i = 0; i < xmlServices.length; i++) {
			createService (xmlServices[i]);
		}
	}

	protected Service createService(c xmlService) {
		javax.wsdl.Service ourService = def.createService();
		ourService.setQName(xmlService.getQName());

		e[] xmlPorts = xmlService.getPorts();
		for (int i=0; i<xmlPorts.length; i++) {
			Port p = def.createPort();
			p.setName(xmlPorts[i].getName());
			// The binding is built anew for each port, with no lookup of bindings already made, so
			// two ports naming the same model binding each run createBinding and createPortType.
			p.setBinding(createBinding(xmlPorts[i].getBinding()));

			// add soapAddress
			q soapAddress = xmlPorts[i].getSOAPAddress();
			javax.wsdl.extensions.soap.SOAPAddress ourSOAPAddress =
					(javax.wsdl.extensions.soap.SOAPAddress) (new SoapAddressConverter(def, extReg, soapAddress)).convert();
			p.addExtensibilityElement(ourSOAPAddress);
			ourService.addPort(p);
		}


		// The service is added only after all its ports; addServices ignores the returned value.
		def.addService(ourService);
		return ourService;
	}

	protected Binding createBinding(f xmlBinding) {
		Binding binding = def.createBinding();
		binding.setQName(xmlBinding.getQName());
		// Marked as defined so the WSDL writer emits the binding's full content rather than
		// treating it as a reference; the port type below is marked the same way.
		binding.setUndefined(false);

		// Port type
		binding.setPortType(createPortType(xmlBinding.getPortType()));

		// SOAP binding
		com.obnefen.jaxrpc.f.d.h soapBinding = xmlBinding.getSOAPBinding();
		// A binding without a SOAP binding skips that extension but still gets its operations.
		if (soapBinding!=null) {
			javax.wsdl.extensions.soap.SOAPBinding soap =
					(javax.wsdl.extensions.soap.SOAPBinding) (new SoapBindingConverter(def, extReg, soapBinding)).convert();
			binding.addExtensibilityElement(soap);
		}

		// Operations
		g[] xmlOps = xmlBinding.getBindingOperations();
		for (int i=0; i<xmlOps.length; i++) {
			binding.addBindingOperation((BindingOperation) (new com.obnefen.jaxrpc.i.a.a.BindingOperationConverter(def, extReg, xmlOps[i])).convert());
		}

		def.addBinding(binding);
		return binding;
	}

	protected PortType createPortType(com.obnefen.jaxrpc.f.d.b xmlPortType) {
		PortType portType = def.createPortType();
		portType.setQName(xmlPortType.getQName());
		portType.setUndefined(false);
		l[] operations = xmlPortType.getOperations();
		for (int i=0; i<operations.length; i++) {
			Operation op = (Operation) (new com.obnefen.jaxrpc.i.a.a.OperationConverter(def, extReg, operations[i], definition)).convert();
			portType.addOperation(op);
		}

		def.addPortType(portType);
		return portType;
	}
}
