package com.obnefen.jaxrpc.f.b;

import com.obnefen.jaxrpc.f.NamespaceDeclaration;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * What a WSDL is generated with from a service endpoint interface: target namespace, endpoint
 * location, the names of port type, binding and service, and the namespaces of the Java packages
 * of the types used.
 */
public class a
{
    protected String targetNamespace;
    protected String location;
    protected QName portTypeName;
    protected String bindingName;
    protected QName serviceName;
    protected Map pkg2NSMappings = new HashMap();

    public a()
    {
    }

    public void setTargetNamespace(String targetNamespace)
    {
        this.targetNamespace = targetNamespace;
    }

    public String getTargetNamespace()
    {
        return targetNamespace;
    }

    /**
     * The address written into the soap:address of the port.
     */
    public void setLocation(String location)
    {
        this.location = location;
    }

    public String getLocation()
    {
        return location;
    }

    /**
     * Null lets the port type be named after the interface.
     */
    public void setPortTypeName(QName portTypeName)
    {
        this.portTypeName = portTypeName;
    }

    public QName getPortTypeName()
    {
        return portTypeName;
    }

    public void setBindingName(String bindingName)
    {
        this.bindingName = bindingName;
    }

    /**
     * Null lets the service be named after the port type.
     */
    public void setServiceName(QName serviceName)
    {
        this.serviceName = serviceName;
    }

    public QName getServiceName()
    {
        return serviceName;
    }

    /**
     * Maps a Java package to a namespace. The mapping is kept as a namespace declaration without
     * prefix; the WSDL builder gives it one when it declares the namespace.
     */
    public void addPkg2NSMapping(String packageName, String namespace)
    {
        NamespaceDeclaration decl = new com.obnefen.jaxrpc.f.g();
        decl.setValue(namespace);
        pkg2NSMappings.put(packageName, decl);
    }

    /**
     * Package names to NamespaceDeclaration.
     */
    public Map getPkg2NSMappings()
    {
        return pkg2NSMappings;
    }

    /**
     * The namespace mapped to the package, or null.
     */
    public String getPkg2NSMapping(String packageName)
    {
        NamespaceDeclaration decl = (NamespaceDeclaration) pkg2NSMappings.get(packageName);
        return decl == null ? null : decl.getValue();
    }
}
