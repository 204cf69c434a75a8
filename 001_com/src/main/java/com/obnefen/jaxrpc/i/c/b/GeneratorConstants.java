package com.obnefen.jaxrpc.i.c.b;

import com.obnefen.jaxrpc.i.b.b_2;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.i;

/**
 * Shared package and type descriptors, created once when this interface is initialized and reused
 * by every generator.
 */
public interface GeneratorConstants {

    i javaRmiPackage = cFactory.createPackage("java.rmi");
    i javaLangPackage = cFactory.createPackage("java.lang");
    i javaMathPackage = cFactory.createPackage("java.math");
    i javaUtilPackage = cFactory.createPackage("java.util");
    i javaxXmlRpcPackage = cFactory.createPackage("javax.xml.rpc");
    i obnefenClientPackage = cFactory.createPackage("com.obnefen.jaxrpc.client");

    b_2 serviceException = cFactory.createClassType("ServiceException", javaxXmlRpcPackage, null);
    b_2 serviceInterface = cFactory.createClassType("Service", javaxXmlRpcPackage, null);
    b_2 obnefenCall = cFactory.createClassType("Call", obnefenClientPackage, null);
    b_2 javaLangObject = cFactory.createClassType("Object", javaLangPackage, null);
    /**
     * Object[] is modelled as a class type in java.lang with "[]" as part of its name.
     */
    b_2 javaLangObjectArray = cFactory.createClassType("Object[]", javaLangPackage, null);
    b_2 javaLangString = cFactory.createClassType("String", javaLangPackage, null);

}
