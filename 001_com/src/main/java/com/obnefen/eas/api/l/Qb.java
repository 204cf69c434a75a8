/*
 * Declares inputs like Pb's but aimed at a WSDL file: it sets an output WSDL file and a location
 * instead of an archive, implementation class, context root, URL pattern or EJB switch.
 */
package com.obnefen.eas.api.l;

import java.io.File;

public interface Qb extends b {

    public abstract void addPkg2NsMapping(String pkg, String namespace);

    public abstract void setClasspath(String classpath);

    public abstract void setTargetNamespace(String targetNamespace);

    public abstract void setInputSEIName(String inputSEIName);

    public abstract void setOutputWSDLFile(File outputWSDLFile);

    public abstract void setLocation(String location);

    public abstract void setBindingName(String bindingName);

    public abstract void setPortTypeName(String portTypeName);

    public abstract void setServiceName(String serviceName);

}
