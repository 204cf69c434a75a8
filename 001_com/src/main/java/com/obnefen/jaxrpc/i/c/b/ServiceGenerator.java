/*
 * Builds a service interface for each service data layer that extends javax.xml.rpc.Service and
 * holds one get<Port> method per port, returning that port's SEI type and throwing
 * ServiceException. When generateImpl is set it also builds an implementation class that extends
 * com.obnefen.jaxrpc.client.WSService, keeps the service QName's namespace and local part in
 * string fields, and gives each getter a body that returns a dynamic proxy. The factory
 * constructors set generateMultiple, so generate() iterates all service QNames and delegates each
 * one to a single-mode generator. The results are emitted and stored back on the data layer.
 */
package com.obnefen.jaxrpc.i.c.b;

import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.jaxrpc.f.c.DataLayerFactory;
import com.obnefen.jaxrpc.f.c.ServiceDataLayer;
import com.obnefen.jaxrpc.i.b.a_2;
import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaClass;
import com.obnefen.jaxrpc.i.b.JavaMethod;
import com.obnefen.jaxrpc.i.c.a.b;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;

public class ServiceGenerator extends GeneratorBase {
    /**
     * True only after a factory constructor; generate() reads it to select the mode.
     */
    protected boolean generateMultiple = false;

    protected ServiceDataLayer serviceInterfaceDataLayer;

    protected DataLayerFactory dataLayerFactory;

    /**
     * Chooses whether the implementation class is built; it is passed on unchanged to each
     * per-service generator.
     */
    protected boolean generateImpl = false;

    /**
     * Set only by the four-argument constructor; when it is non-null, generateMultiple looks up
     * each data layer with it as well as with the QName.
     */
    protected WebServiceReference webServiceRef;

    public ServiceGenerator(b emitter,
                            ServiceDataLayer serviceInterfaceDataLayer,
                            boolean generateImpl) {
        super(emitter);
        this.serviceInterfaceDataLayer = serviceInterfaceDataLayer;
        this.generateImpl = generateImpl;
    }

    public ServiceGenerator(b emitter, DataLayerFactory dataLayerFactory,
                            boolean generateImpl) {
        super(emitter);
        this.dataLayerFactory = dataLayerFactory;
        this.generateMultiple = true;
        this.generateImpl = generateImpl;
    }

    public ServiceGenerator(b emitter, DataLayerFactory dataLayerFactory,
                            boolean generateImpl, WebServiceReference webServiceRef) {
        // Chains to the factory constructor, so the multi-service mode is on.
        this(emitter, dataLayerFactory, generateImpl);
        this.webServiceRef = webServiceRef;
    }

    public void generate() throws IOException {
        if (generateMultiple)
            generateMultiple();
        else
            generateSingle();
    }

    public void generateMultiple() throws IOException {
        Set serviceQNames = dataLayerFactory.getServiceQNames();
        Iterator interfaceDataLayersIter = serviceQNames.iterator();
        while (interfaceDataLayersIter.hasNext()) {
            QName serviceQName = (QName)interfaceDataLayersIter.next();
            ServiceDataLayer serviceInterfaceDataLayer;
            if (webServiceRef != null)
                serviceInterfaceDataLayer = dataLayerFactory.getServiceInterfaceDataLayer(serviceQName, webServiceRef);
            else
                serviceInterfaceDataLayer = dataLayerFactory.getServiceInterfaceDataLayer(serviceQName);
            // The per-service generator is built with the three-argument constructor, so
            // webServiceRef is used only for the lookup above and the new generator's
            // generateMultiple flag stays false.
            ServiceGenerator generator = new ServiceGenerator(emitter, serviceInterfaceDataLayer, generateImpl);
            generator.generate();
        }
    }

    public void generateSingle() throws IOException {
        String packageName = serviceInterfaceDataLayer.getServiceInterfacePackage();

        // Generate the root interface
        a_2 serviceInterface =
                cFactory.createInterface(
                        serviceInterfaceDataLayer.getServiceInterfaceName()
                );
        serviceInterface.setPackage(cFactory.createPackage(packageName));
        a_2 extend =
                cFactory.createInterface("Service",
                        GeneratorConstants.javaxXmlRpcPackage
                );
        serviceInterface.addExtend(extend);

        // Generate a ServiceImpl
        JavaClass service;
        // When generateImpl is false, service stays null, and every later use of service is
        // guarded by the same flag.
        if (generateImpl) {
            // An interface named "javax.xml.rpc.Service" gets the impl class
            // com.obnefen.generated.ServiceImpl. Any other name gets "Impl" appended, so
            // FooService becomes FooServiceImpl.
            if ("javax.xml.rpc.Service".equals(serviceInterface.getName()))
                service = cFactory.createClass("com.obnefen.generated.ServiceImpl");
            else
                service = cFactory.createClass(serviceInterface.getName() + "Impl");

            service.implementEmpty(serviceInterface);

            ClassType parentType = cFactory.createClassType("WSService", cFactory.createPackage("com.obnefen.jaxrpc.client"), null);
            service.addExtend(parentType);

            QName serviceName = serviceInterfaceDataLayer.getServiceQName();
            // Each value is wrapped in double quotes so that it becomes a string literal in the
            // generated source. For a QName with namespace urn:example and local part MyService,
            // the fields get the initialisers "urn:example" and "MyService".
            service.addField(cFactory.createField("serviceNamespaceURI", GeneratorConstants.javaLangString, "\"" + serviceName.getNamespaceURI() + "\""));
            service.addField(cFactory.createField("serviceLocalpart", GeneratorConstants.javaLangString, "\"" + serviceName.getLocalPart() + "\""));
        } else
            service = null;

        // Construct accessors for each port type
        int size = serviceInterfaceDataLayer.getNumberOfPorts();
        // One getter per port index from 0 to size - 1, named "get" plus the Java port name, so a
        // port named FooPort yields getFooPort; with no ports the interface gets no methods.
        for (int loop = 0; loop < size; loop++) {
            JavaMethod method =
                    cFactory.createMethod("get" + serviceInterfaceDataLayer.getJavaPortName(loop)
                    );
            serviceInterface.addMethod(method);
            a_2 serviceEndpointInterface =
                    serviceInterfaceDataLayer.getServiceEndpointInterface(loop);
            // The return type is rebuilt as a ClassType from the SEI's name and package.
            method.setReturnType(cFactory.createClassType(serviceEndpointInterface.getName(), serviceEndpointInterface.getPackage(), null));
            method.addException(GeneratorConstants.serviceException);

            // Generate implementation: a dynamic proxy backed by a StubInvocationHandler
            if (generateImpl) {
                // For an SEI com.example.FooPort, the generated code builds a
                // StubInvocationHandler from this service and the string "com.example.FooPort". It
                // then returns a proxy cast to com.example.FooPort that implements both that
                // interface and javax.xml.rpc.Stub, created through the SEI's class loader.
                String returnTypeName = method.getReturnType().asFullyQualifiedName();

                StringBuffer body = new StringBuffer();
                body.append("java.lang.reflect.InvocationHandler handler = new com.obnefen.jaxrpc.client.StubInvocationHandler(this, \"");
                body.append(returnTypeName);
                body.append("\");");
                body.append("\n");
                body.append("return (");
                body.append(returnTypeName);
                body.append(") java.lang.reflect.Proxy.newProxyInstance(");
                body.append(returnTypeName);
                body.append(".class.getClassLoader(), new Class[] { ");
                body.append(returnTypeName);
                body.append(".class, javax.xml.rpc.Stub.class}, handler);");

                method.setBody(body.toString());
                // The same method object that was added to the interface is added to the class
                // after its body is set.
                service.addMethod(method);
            }
        }

        // An interface whose fully qualified name is javax.xml.rpc.Service is not emitted, while
        // the implementation class is still emitted when requested.
        if (!"javax.xml.rpc.Service".equals(serviceInterface.asFullyQualifiedName()))
            emitter.addClassToEmit(serviceInterface);

        // Add the service to the list of files to create
        if (generateImpl)
            emitter.addClassToEmit(service);

        // The interface is stored on the data layer even when it was not emitted.
        serviceInterfaceDataLayer.setServiceInterface(serviceInterface);
        if (generateImpl) {
            serviceInterfaceDataLayer.setServiceImpl(service);
        }
    }
}
