/*
 * Builds an in-memory WSDL model for a service endpoint interface by reflection. parseClass is the
 * entry point. It stores the configuration, checks the interface, creates the definitions node and
 * registers package-to-namespace declarations. It then builds a port type with one operation and
 * its messages per public method, an rpc-style SOAP binding over it, and a service with one port.
 * Parameter and return classes are mapped to XML type QNames, and arrays and beans become complex
 * types in one lazily created schema. All state lives in fields, so the helper methods rely on
 * parseClass having set definition and wsdlConfigData first; the schema and the known-types map
 * are not reset between parseClass calls.
 */
package com.obnefen.jaxrpc.f.b;

import com.obnefen.jaxrpc.f.d.k;
import com.obnefen.jaxrpc.f.d.l;
import com.obnefen.jaxrpc.f.d.m;
import com.obnefen.jaxrpc.f.d.n;
import com.obnefen.jaxrpc.f.d.o;
import com.obnefen.jaxrpc.f.d.p;
import com.obnefen.jaxrpc.f.d.q;
import com.obnefen.jaxrpc.f.d.r;
import com.obnefen.jaxrpc.f.d.t;
import com.obnefen.jaxrpc.f.NamespaceDeclaration;
import com.obnefen.jaxrpc.f.d.v;
import com.obnefen.jaxrpc.f.e.XSDFactory;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

public class WsdlBuilder implements c {

    /**
     * Factory for creating the WSDL-model-objects.
     */
    protected t factory = new com.obnefen.jaxrpc.f.d.a.a();

    /**
     * Factory for creating the XSD-model-objects.
     */
    protected XSDFactory xsdFactory = new com.obnefen.jaxrpc.f.e.a.SchemaElementFactory();

    /**
     * The definition-node.
     */
    protected com.obnefen.jaxrpc.f.d.a_2 definition;

    /**
     * Configuration data.
     */
    protected a wsdlConfigData;

    /**
     * Repository for the base types.
     */
    protected com.obnefen.jaxrpc.e.TypeRegistry typeRepos = new com.obnefen.jaxrpc.e.TypeRegistry();

    /**
     * Repository for classes with a complex representation. Both beans and
     * arrays could be mapped by this.
     */
    protected Map knownComplexQNamesMap = new HashMap();

    /**
     * The schema element for holding the complex types.
     */
    protected com.obnefen.jaxrpc.f.e.XSDSchema xsdSchema;

    /**
     * Returns null when validateSEI reports any problem, and the message itself is dropped;
     * otherwise returns the finished definition, which also stays in the definition field for the
     * helpers below.
     */
    public com.obnefen.jaxrpc.f.d.a_2 parseClass(Class sei,
                                              a configData) {

        wsdlConfigData = configData;

        if (validateSEI(sei) != null) {
            return null;
        }

        // 1. instantiate the basic definition
        definition = createBaseDefinition(configData.getTargetNamespace());

        // the namespace mappings
        int count = 1;
        // Prefixes are generated only for declarations that lack one, in the map's iteration
        // order, and the counter advances only when a prefix is generated; with three packages
        // where only the second has a prefix, the first and third become ns1 and ns2. setPrefix
        // changes the configuration's own declaration object.
        for (Iterator iter = configData.getPkg2NSMappings().keySet().iterator(); iter.hasNext();) {
            String pkg = (String) iter.next();
            NamespaceDeclaration decl = (NamespaceDeclaration) configData.getPkg2NSMappings().get(pkg);
            String ns = decl.getPrefix();
            if (ns == null) {
                decl.setPrefix("ns" + count++);
            }
            definition.addXMLNamespace(decl);
        }


        // 3. build the portType
        com.obnefen.jaxrpc.f.d.b portType = addPortType(sei);

        // 4. build the binding
        com.obnefen.jaxrpc.f.d.f binding = addBinding(portType);

        // 5. build the service
        com.obnefen.jaxrpc.f.d.c service = factory.createService();
        definition.addService(service);
        QName serviceName = configData.getServiceName();
        // Default name: the port type's namespace and its local name plus Service; for interface
        // com.x.Calc with no configured names this gives port type Calc, binding CalcBinding,
        // service CalcService and port Calc.
        if (serviceName == null) {
            serviceName = new QName(portType.getQName().getNamespaceURI(), portType.getQName().getLocalPart() + "Service");
        }
        service.setQName(serviceName);

        // 6. add the port
        addServicePort(service, binding, portType);

        return definition;
    }


    public void addClass(Class type,
            com.obnefen.jaxrpc.f.d.a_2 definition,
            a wsdlConfigData) {
        // TODO add the class to process
        // analyze the type and add as message
    }

    /**
     * The port takes the port type's local name, points at the binding only by its QName, and
     * carries the configured location as its SOAP address; it is attached to the service first and
     * filled in afterwards.
     */
    protected com.obnefen.jaxrpc.f.d.e addServicePort(com.obnefen.jaxrpc.f.d.c service, com.obnefen.jaxrpc.f.d.f binding, com.obnefen.jaxrpc.f.d.b portType) {
        com.obnefen.jaxrpc.f.d.e port = factory.createPort();
        // the port is named after the port type
        port.setName(portType.getQName().getLocalPart());
        service.addPort(port);
        // add a reference to the binding
        v bindingRef = factory.createReference();
        bindingRef.setQName(binding.getQName());
        port.setBindingReference(bindingRef);
        // add the address
        q address = factory.createSOAPAddress();
        address.setLocation(wsdlConfigData.getLocation());
        port.setSOAPAddress(address);
        return port;
    }

    /**
     * Names the binding after the port type's local name plus Binding, in the same namespace, and
     * sets rpc style over HTTP transport. It adds one binding operation per port type operation,
     * so the port type must already hold all of them.
     */
    protected com.obnefen.jaxrpc.f.d.f addBinding(com.obnefen.jaxrpc.f.d.b portType) {
        QName portTypeQName = portType.getQName();
        com.obnefen.jaxrpc.f.d.f binding = factory.createBinding();
        binding.setQName(new QName(portTypeQName.getNamespaceURI(), portTypeQName.getLocalPart() + "Binding"));

        // the reference to the porttype
        v ref = factory.createReference();
        ref.setQName(portTypeQName);
        binding.setPortTypeReference(ref);

        // the SOAP-binding-element
        com.obnefen.jaxrpc.f.d.h soapBinding = factory.createSOAPBinding();
        soapBinding.setStyle("rpc");
        soapBinding.setTransport("http://schemas.xmlsoap.org/soap/http");
        binding.setSOAPBinding(soapBinding);

        // add the operations
        l[] operations = portType.getOperations();
        for (int i=0; i<operations.length; i++) {
            addBindingOperation(binding, operations[i]);
        }
        // The binding joins the definition only after every operation is in place.
        definition.addBinding(binding);
        return binding;
    }

    protected void addBindingOperation(com.obnefen.jaxrpc.f.d.f binding, l operation) {
        com.obnefen.jaxrpc.f.d.g Gbinding = factory.createBindingOperation();
        Gbinding.setName(operation.getName());

        // SOAP operation
        k soapOperation = factory.createSOAPOperation();
        Gbinding.setSOAPOperation(soapOperation);
        // The action is target namespace, slash, operation name; urn:calc and add give
        // urn:calc/add. Overloaded methods share a name, so they also share an action.
        soapOperation.setSoapAction(wsdlConfigData.getTargetNamespace() + "/" + operation.getName());

        m inp = operation.getInput();
        // addOperation always sets an input, but the output is null for void methods, so their
        // binding operation gets no output.
        if (inp != null) {
            addBindingInput(Gbinding, inp);
        }
        p outp = operation.getOutput();
        if (outp != null) {
            addBindingOutput(Gbinding, outp);
        }
        binding.addBindingOperation(Gbinding);
    }

    protected void addBindingInput(com.obnefen.jaxrpc.f.d.g Gbinding, m input) {
        com.obnefen.jaxrpc.f.d.i gInput = factory.createBindingInput();
        gInput.setName(input.getName());
        // The body gets the SOAP encoding style, the target namespace and use literal, the same
        // settings as in addBindingOutput.
        com.obnefen.jaxrpc.f.d.j soapBody = factory.createSOAPBody();
        soapBody.addEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
        soapBody.setNamespace(wsdlConfigData.getTargetNamespace());
        soapBody.setUse("literal");
        gInput.setSoapBody(soapBody);
        Gbinding.setBindingInput(gInput);
    }

    protected void addBindingOutput(com.obnefen.jaxrpc.f.d.g Gbinding, p output) {
        r gOutput = factory.createBindingOutput();
        gOutput.setName(output.getName());
        com.obnefen.jaxrpc.f.d.j soapBody = factory.createSOAPBody();
        soapBody.addEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
        soapBody.setNamespace(wsdlConfigData.getTargetNamespace());
        soapBody.setUse("literal");
        gOutput.setSoapBody(soapBody);
        Gbinding.setBindingOutput(gOutput);
    }

    /**
     * Adds a porttype representing the service to it.
     */
    protected com.obnefen.jaxrpc.f.d.b addPortType(Class sei) {
        com.obnefen.jaxrpc.f.d.b portType = factory.createPortType();
        // A configured port type name wins; otherwise the simple interface name in the target
        // namespace is used.
        QName portTypeName = wsdlConfigData.getPortTypeName();
        if (portTypeName == null) {
            portTypeName = calculatePortTypeQName(wsdlConfigData.getTargetNamespace(), sei);
        }
        portType.setQName(portTypeName);
        // get the methods
        Method[] methods = sei.getMethods();
        // getMethods returns public methods inherited from superinterfaces too, and each becomes
        // an operation in the array's order.
        for (int i=0; i<methods.length; i++) {
            addOperation(portType, methods[i]);
        }
        definition.addPortType(portType);
        return portType;
    }

    /**
     * Constructs the operation and inputs and returns via parameters and return
     * the appropriate outputs.
     */
    protected void addOperation(com.obnefen.jaxrpc.f.d.b portType, Method method) {
        l operation = factory.createOperation();
        operation.setName(method.getName());

        // An input is created even for methods with no parameters, and its message then has no
        // parts; an output exists only for non-void returns.
        addInput(operation, method.getParameterTypes());
        addOutput(operation, method.getReturnType());

        portType.addOperation(operation);
    }

    /**
     * The method adds a new message and links to that.
     */
    protected void addInput(l operation, Class[] paramTypes) {
        m input = factory.createInput();
        // The input element and its message both use the operation name plus Input, with the
        // message in the target namespace; method add gives addInput.
        String messageLocalName = operation.getName() + "Input";
        input.setName(messageLocalName);
        // reference to the message
        v messageRef = factory.createReference();
        input.setMessageReference(messageRef);
        QName messageQName = new QName(wsdlConfigData.getTargetNamespace(), messageLocalName);
        messageRef.setQName(messageQName);
        // the part
        createMessage(messageQName, paramTypes);
        // add the input
        operation.setInput(input);
    }

    /**
     * Adds one part per parameter, named by position as param0, param1 and so on. Each part's type
     * comes from getQNameForClass, which may add new complex types to the schema as a side effect.
     */
    protected void createMessage(QName messageQName, Class[] fromTypes) {
        n message = factory.createMessage();
        message.setQName(messageQName);
        QName qname;
        for (int i=0; i<fromTypes.length; i++) {
            // the part containing the input
            o part = factory.createPart();
            message.addPart(part);
            part.setName("param" + i);
            qname = getQNameForClass(fromTypes[i]);
            // Can be null when bean introspection fails in getQNameForClass.
            part.setType(qname);

        }
        definition.addMessage(message);
    }

    protected void addOutput(l operation, Class returnType) {
        String localName;
        p output = null;
        // A void return leaves the operation without an output, and no output message is created.
        if (void.class.equals(returnType)) {
            // no output for void methods
        } else {
            output = factory.createOutput();
            localName = operation.getName() + "Output";
            output.setName(localName);
            // reference to the message
            v messageRef = factory.createReference();
            output.setMessageReference(messageRef);
            QName messageQName = new QName(wsdlConfigData.getTargetNamespace(), localName);
            messageRef.setQName(messageQName);
            // the part
            createMessage(messageQName, returnType);
            // add the output
            operation.setOutput(output);
        }
    }

    /**
     * Overload for return values: the message always has exactly one part, named return.
     */
    protected void createMessage(QName messageQName, Class fromTypes) {
        n message = factory.createMessage();
        message.setQName(messageQName);
        // the part containing the output
        o part = factory.createPart();
        message.addPart(part);
        part.setName("return");
        // TODO figure out the return type (based on class, nillability and multiplicity)
        QName qname = getQNameForClass(fromTypes);
        part.setType(qname);
        definition.addMessage(message);
    }

    /**
     * Keeps the text after the last dot: com.x.Calc gives Calc, and nested com.x.Outer$Calc gives
     * Outer$Calc. With no package, lastIndexOf is -1 and the whole name is kept.
     */
    protected QName calculatePortTypeQName(String targetNamespace, Class sei) {
        String fullInterfaceName = sei.getName();
        String nameOfPortType = fullInterfaceName.substring(fullInterfaceName.lastIndexOf(".")+1);
        return new QName(targetNamespace, nameOfPortType);
    }

    /**
     * Creates the definitions node.
     */
    protected com.obnefen.jaxrpc.f.d.a_2 createBaseDefinition(String targetNamespace) {
        com.obnefen.jaxrpc.f.d.a_2 definition = factory.createDefinition(null);
        definition.setTargetNamespace(targetNamespace);
        return definition;
    }

    /**
     * Returns a message for the first rule broken, or null if the interface passes. It must be an
     * interface, extend java.rmi.Remote, and each public method must list java.rmi.RemoteException
     * by exact name; a throws clause naming only IOException or Exception does not satisfy the
     * check.
     */
    protected String validateSEI(Class sei) {
        if (!sei.isInterface()) {
            return "Specified Service Endpoint Interface: " + sei.getName() + " is not an interface";
        }
        if (!java.rmi.Remote.class.isAssignableFrom(sei)) {
            return "Specified Service Endpoint Interface: " + sei.getName() + " does not extend the java.rmi.Remote interface";
        }
        Method[] methods = sei.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] exceptions = methods[i].getExceptionTypes();
            boolean foundE = false;
            for (int j = 0; j < exceptions.length; j++) {
                if (exceptions[j].getName().equals("java.rmi.RemoteException")) {
                    foundE = true;
                    break;
                }
            }
            if (!foundE) {
                return "The method: " + methods[i].getName() + " of the specified Service Endpoint Interface: " + sei.getName() + " does not throw java.rmi.RemoteException";
            }
        }
        return null;
    }

    /**
     * Arrays and non-library classes are looked up by Java class name in knownComplexQNamesMap
     * before mapping, so each maps once. Library types are not cached here, and every lookup goes
     * to the type registry. On IntrospectionException the trace is printed and null returned.
     */
    protected QName getQNameForClass(Class clss) {
        // check for arrays
        if (clss.isArray()) {
            // an array
            if (knownComplexQNamesMap.containsKey(clss.getName())) {
                return (QName) knownComplexQNamesMap.get(clss.getName());
            } else {
                return mapAsArray(clss);
            }
        } else {
            // For example int, java.lang.String and java.util.Date go to the registry, while
            // com.x.Point is introspected as a bean.
            if (clss.isPrimitive()
                    || clss.getName().startsWith("java.")
                    || clss.getName().startsWith("javax.xml.")) {
                return typeRepos.getXmlTypeFromJavaClass(clss);
            } else {
                try {
                    if (knownComplexQNamesMap.containsKey(clss.getName())) {
                        return (QName) knownComplexQNamesMap.get(clss.getName());
                    } else {
                        BeanInfo bi = Introspector.getBeanInfo(clss);
                        return mapAsJavaBean(bi, clss);
                    }
                } catch (IntrospectionException e1) {
                    e1.printStackTrace();
                }
                return null;
            }
        }
    }

    /**
     * Builds a SOAP-encoded array type named ArrayOf plus the component's simple name, in the
     * component's namespace. com.x.Point[] becomes ArrayOfPoint. int[] becomes ArrayOfint in the
     * target namespace, because findNamespaceURI skips the package lookup for primitives.
     */
    private QName mapAsArray(Class clss) {
        // get the App namespace
        Class componentType = clss.getComponentType();
        String ns = findNamespaceURI(componentType);

        String[] str = clss.getComponentType().getName().split("\\.");

        // generate the array-name
        QName typeQName = new QName(
                ns
                , "ArrayOf" + str[str.length-1]);

        com.obnefen.jaxrpc.f.e.ComplexType type = xsdFactory.createXSDComplexType();
        type.setName(typeQName);

        com.obnefen.jaxrpc.f.e.ComplexContent c = xsdFactory.createXSDComplexContent();
        type.addSchemaElement(c);

        com.obnefen.jaxrpc.f.e.Restriction res = xsdFactory.createXSDRestriction();
        res.setBase(new QName("http://schemas.xmlsoap.org/soap/encoding/","Array"));
        c.addSchemaElement(res);

        com.obnefen.jaxrpc.f.e.XSDAttribute attr = xsdFactory.createXSDAttribute();
        attr.setRef(new QName("http://schemas.xmlsoap.org/soap/encoding/","arrayType"));
        // Resolving the component may itself map a bean or array and add it to the schema before
        // this type.
        QName tmpQName2 = getQNameForClass(componentType);
        // The arrayType keeps the component type's namespace and appends [] to its local name, so
        // Point becomes Point[].
        attr.setArrayType(new QName(tmpQName2.getNamespaceURI(), tmpQName2.getLocalPart() + "[]"));
        attr.setArray(true);

        res.addSchemaElement(attr);

        add2Schema(type);

        // put in the map
        knownComplexQNamesMap.put(clss.getName(), typeQName);

        return typeQName;
    }

    /**
     * Returns the text before the last dot, so com.x.Outer$Inner gives com.x. The name must
     * contain a dot: without one, lastIndexOf is -1 and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    protected String calcPackageName(Class clss) {
        int idx = clss.getName().lastIndexOf(".");
        return clss.getName().substring(0, idx);
    }

    /**
     * Primitives skip the package lookup, and any class whose package has no mapping falls back to
     * the target namespace.
     */
    protected String findNamespaceURI(Class clss) {
        String ns = null;
        if (!clss.isPrimitive()) {
            ns = wsdlConfigData.getPkg2NSMapping(calcPackageName(clss));
        }
        if (ns == null) ns = wsdlConfigData.getTargetNamespace();
        return ns;
    }

    /**
     * Builds a sequence complex type named by the simple class name in the package's namespace. It
     * holds one element per bean property except class, in the order BeanInfo returns the
     * descriptors.
     */
    protected QName mapAsJavaBean(BeanInfo bi, Class clss) {
        // get the App namespace
        String ns = findNamespaceURI(clss);

        String[] str = clss.getName().split("\\.");

        // generate the type name
        QName typeQName = new QName(ns, str[str.length-1]);

        // register before mapping the properties so self-referencing beans resolve
        knownComplexQNamesMap.put(clss.getName(), typeQName);

        com.obnefen.jaxrpc.f.e.ComplexType type = xsdFactory.createXSDComplexType();
        type.setName(typeQName);

        com.obnefen.jaxrpc.f.e.Sequence g = xsdFactory.createXSDSequence();
        type.addSchemaElement(g);

        PropertyDescriptor[] pds = bi.getPropertyDescriptors();

        for (int i=0; i<pds.length; i++) {
            // The element is created before the class check, so for the class property it is
            // simply discarded.
            com.obnefen.jaxrpc.f.e.XSDElement element = xsdFactory.createXSDElement();
            String prop = pds[i].getName();
            // ignore the "class" property
            if ("class".equals(prop)) continue;

            Class propType = pds[i].getPropertyType();
            element.setName(new QName(typeQName.getNamespaceURI(), prop));
            // TODO (optimize this) maxoccurs & minoccurs
            if (propType.isArray()) {
                QName typeQ = getQNameForClass(propType.getComponentType());
                element.setType(typeQ);
                element.setMinOccurs(0);
                element.setMaxOccurs(Integer.MAX_VALUE);
            } else {
                QName typeQ = getQNameForClass(propType);
                element.setType(typeQ);
            }
            g.addSchemaElement(element);
        }

        // Added after the property loop, so bean and array types first reached through its
        // properties come before it in the schema.
        add2Schema(type);

        return typeQName;
    }

    /**
     * Constructs or adds to the current XSDSchema and adds the element.
     */
    protected void add2Schema(com.obnefen.jaxrpc.f.e.SchemaElement element) {
        // The first call creates the single schema in the target namespace, wraps it in a types
        // section and adds that to the current definition. Later calls only append to it, so the
        // schema stays tied to the definition that was current at the first call.
        if (xsdSchema == null) {
            xsdSchema = xsdFactory.createXSDSchema("","");
            xsdSchema.setTargetNamespace(wsdlConfigData.getTargetNamespace());
            com.obnefen.jaxrpc.f.d.d xsdTypes = factory.createWSDLTypes();
            xsdTypes.addXSDSchema(xsdSchema);
            definition.addTypes(xsdTypes);
        }

        xsdSchema.addSchemaElement(element);
    }

}
