/*
 * generate() builds the stub class for portType's Java interface and gives each method the class
 * holds after implementEmpty the body "return null;". It then adds a constructor that takes a
 * javax.xml.rpc Service and calls super(service). Only after that does implementOperations
 * overwrite the body of every method whose name matches an operation. That order matters:
 * implementOperations and findMethod read the stub field, which generate() sets first, and methods
 * without a matching operation keep the placeholder body. The finished stub is recorded on
 * portType through setStub and handed to the emitter.
 */
package com.obnefen.jaxrpc.i.c.b;

import com.obnefen.jaxrpc.i.b.a_2;
import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.Parameter;
import com.obnefen.jaxrpc.i.b.JavaClass;
import com.obnefen.jaxrpc.i.b.JavaMethod;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Builds "<SEI>Stub", which implements the port's Java interface and extends
 * com.obnefen.jaxrpc.client.Stub.
 */
public class StubGenerator extends GeneratorBase {

    /**
     * Set by generate() and null before it runs, so implementOperations and findMethod depend on
     * that call having come first.
     */
    protected JavaClass stub;

    protected com.obnefen.jaxrpc.f.d.b portType;

    public StubGenerator(com.obnefen.jaxrpc.i.c.a.b emitter, com.obnefen.jaxrpc.f.d.b portType) {
        super(emitter);
        this.portType = portType;
    }

    public void generate() throws IOException {
        a_2 serviceEndpoint = portType.getJavaInterface();

        stub = cFactory.createClass(serviceEndpoint.getName() + "Stub");
        stub.implementEmpty(serviceEndpoint);

        ClassType parentType = cFactory.createClassType("Stub", cFactory.createPackage("com.obnefen.jaxrpc.client"), null);
        stub.addExtend(parentType);

        // Modify the methods
        List methods = stub.getMethods();
        // The constructor is added after this loop, so it keeps its own body.
        for (Iterator i = methods.iterator(); i.hasNext();) {
            JavaMethod method = (JavaMethod)i.next();
            method.setBody("return null;");
        }

        // Generate the constructor
        JavaMethod constructor = cFactory.createConstructor(stub.getName());
        constructor.addParameter(cFactory.createParameter("service", GeneratorConstants.serviceInterface));
        constructor.setConstructor(true);
        constructor.setBody("super(service);");
        stub.addMethod(constructor);

        implementOperations();

        // Add the class to create
        portType.setStub(stub);
        emitter.addClassToEmit(stub);

    }

    protected void implementOperations() {
        com.obnefen.jaxrpc.f.d.l[] operations = portType.getOperations();
        int count = operations.length;
        for (int loop = 0; loop < count; loop++) {
            // Every operation needs a stub method of the same name with at least one parameter,
            // since findMethod returns null when no name matches and the body below reads the
            // method's first parameter.
            JavaMethod method = findMethod(operations[loop].getName());

            StringBuffer sb = new StringBuffer();

            sb.append(GeneratorConstants.obnefenCall.asFullyQualifiedName());
            sb.append(" call = null;\n");
            sb.append("try {\n");
            sb.append("call = createCall();\n");
            // The generated code turns a ServiceException from createCall into a RemoteException
            // with an empty message.
            sb.append("} catch(javax.xml.rpc.ServiceException e) {\n");
            sb.append("throw new java.rmi.RemoteException(\"\");");
            sb.append("}\n");

            // The call is invoked with the method's first parameter only
            sb.append("java.lang.Object resp = call.invoke(new java.lang.Object[] {");
            sb.append(((Parameter)method.getParameters().get(0)).getName());
            sb.append("});\n");
            // A RemoteException that the call returns as its result is rethrown instead of being
            // cast.
            sb.append("if (resp instanceof java.rmi.RemoteException) {\n");
            sb.append("throw (java.rmi.RemoteException)resp;\n");
            sb.append("}\n");

            JavaType returnType = method.getReturnType();
            // For a return type java.lang.String this emits "return (java.lang.String) resp;".
            sb.append("return (");
            sb.append(returnType.asFullyQualifiedName());
            sb.append(") resp;\n");

            method.setBody(sb.toString());

        }
    }

    /**
     * Linear search of the stub's methods by name: the first match wins, and null means none
     * matched.
     */
    protected JavaMethod findMethod(String name) {
        JavaMethod method = null;
        for (Iterator i = stub.getMethods().iterator(); i.hasNext();) {
            method = (JavaMethod)i.next();
            if (name.equals(method.getName())) {
                return method;
            }
        }
        return null;
    }

}
