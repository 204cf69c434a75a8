/*
 * Shared descriptors for the packages and class types that the generators name in signatures and
 * generated code, each built once through cFactory. As interface fields they are implicitly
 * public, static and final, so every reference from the generators sees the same instances.
 */
package com.obnefen.jaxrpc.i.c.b;

import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaPackage;

public interface GeneratorConstants {

    JavaPackage javaRmiPackage = cFactory.createPackage("java.rmi");
    JavaPackage javaLangPackage = cFactory.createPackage("java.lang");
    JavaPackage javaMathPackage = cFactory.createPackage("java.math");
    JavaPackage javaUtilPackage = cFactory.createPackage("java.util");
    JavaPackage javaxXmlRpcPackage = cFactory.createPackage("javax.xml.rpc");
    JavaPackage obnefenClientPackage = cFactory.createPackage("com.obnefen.jaxrpc.client");

    ClassType serviceException = cFactory.createClassType("ServiceException", javaxXmlRpcPackage, null);
    ClassType serviceInterface = cFactory.createClassType("Service", javaxXmlRpcPackage, null);
    ClassType obnefenCall = cFactory.createClassType("Call", obnefenClientPackage, null);
    ClassType javaLangObject = cFactory.createClassType("Object", javaLangPackage, null);
    /**
     * The array type is modelled as a class type whose simple name carries the brackets.
     */
    ClassType javaLangObjectArray = cFactory.createClassType("Object[]", javaLangPackage, null);
    ClassType javaLangString = cFactory.createClassType("String", javaLangPackage, null);

}
