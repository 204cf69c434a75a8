package com.obnefen.jaxrpc.f.b;

import com.obnefen.jaxrpc.f.d.a_2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Message;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.UnknownExtensionDeserializer;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

/**
 * Reads a WSDL document with WSDL4J and hands its parts, in dependency order, to the add
 * methods of a subclass: namespaces, types, messages, port types, bindings and services. The
 * parts of imported documents go into the same definition.
 */
public abstract class g
{
    private static final String[] SCHEMA_NAMESPACES = {
        "http://www.w3.org/2001/XMLSchema", "http://www.w3.org/2000/10/XMLSchema",
        "http://www.w3.org/1999/XMLSchema" };

    /**
     * Finds the document and its imports.
     */
    protected com.obnefen.jaxrpc.util.b.b twl;

    /**
     * The definition being built; its messages are known when the port types are added.
     */
    protected a_2 rootDefinition;

    /**
     * Reads the document found through twl. The definition is created by createDefinition before
     * any part is added.
     */
    protected a_2 parseWSDLFile() throws WSDLException
    {
        WSDLFactory factory = WSDLFactory.newInstance();
        WSDLReader reader = factory.newWSDLReader();
        // The schemas are built by the schema builder from their DOM, so WSDL4J must hand them
        // over as unknown extensibility elements instead of parsing them itself.
        ExtensionRegistry registry = factory.newPopulatedExtensionRegistry();
        for (int i = 0; i < SCHEMA_NAMESPACES.length; i++)
        {
            registry.registerDeserializer(Types.class, new QName(SCHEMA_NAMESPACES[i], "schema"),
                new UnknownExtensionDeserializer());
        }
        reader.setExtensionRegistry(registry);
        reader.setFeature("javax.wsdl.verbose", false);
        reader.setFeature("javax.wsdl.importDocuments", true);
        Definition wsdlDefinition = reader.readWSDL(new com.obnefen.jaxrpc.util.b.e(twl));

        rootDefinition = createDefinition(wsdlDefinition.getQName(), wsdlDefinition, null, null);
        addDefinitionContent(wsdlDefinition, rootDefinition, new HashSet());
        return rootDefinition;
    }

    /**
     * Adds the parts of a WSDL definition and, first, of the definitions it imports. Each
     * document is added once, even when it is imported several times or in a cycle.
     */
    protected void addDefinitionContent(Definition wsdlDefinition, a_2 definition, Set visited)
    {
        if (!visited.add(wsdlDefinition))
        {
            return;
        }
        Map imports = wsdlDefinition.getImports();
        for (Iterator lists = imports.values().iterator(); lists.hasNext();)
        {
            List importList = (List) lists.next();
            for (Iterator i = importList.iterator(); i.hasNext();)
            {
                Definition imported = ((Import) i.next()).getDefinition();
                if (imported != null)
                {
                    addDefinitionContent(imported, definition, visited);
                }
            }
        }

        Map namespaces = wsdlDefinition.getNamespaces();
        for (Iterator i = namespaces.keySet().iterator(); i.hasNext();)
        {
            String prefix = (String) i.next();
            addNamespace(prefix, (String) namespaces.get(prefix), definition);
        }

        Types types = wsdlDefinition.getTypes();
        if (types != null)
        {
            addTypes(types, definition);
        }

        Map messages = wsdlDefinition.getMessages();
        for (Iterator i = messages.keySet().iterator(); i.hasNext();)
        {
            QName qname = (QName) i.next();
            addMessage(qname, (Message) messages.get(qname), definition);
        }

        Map portTypes = wsdlDefinition.getPortTypes();
        for (Iterator i = portTypes.keySet().iterator(); i.hasNext();)
        {
            QName qname = (QName) i.next();
            addPortType(qname, (PortType) portTypes.get(qname), definition);
        }

        // after the port types, which a binding that is not SOAP removes again
        Map bindings = wsdlDefinition.getBindings();
        for (Iterator i = bindings.keySet().iterator(); i.hasNext();)
        {
            QName qname = (QName) i.next();
            addBinding(qname, (Binding) bindings.get(qname), definition);
        }

        Map services = wsdlDefinition.getServices();
        for (Iterator i = services.keySet().iterator(); i.hasNext();)
        {
            QName qname = (QName) i.next();
            addService(qname, (Service) services.get(qname), definition);
        }
    }

    public abstract a_2 createDefinition(QName qname, Definition wsdlDefinition, a_2 inDefinition, String defaultTNS);

    public abstract void addNamespace(String prefix, String namespaceURI, a_2 parentDefinition);

    public abstract void addTypes(Types types, a_2 parentDefinition);

    public abstract void addMessage(QName qname, Message msgElement, a_2 parentDefinition);

    public abstract void addPortType(QName qname, PortType wsdlPortType, a_2 parentDefinition);

    public abstract void addBinding(QName qname, Binding wsdlBinding, a_2 parentDefinition);

    public abstract void addService(QName serviceQName, Service wsdlService, a_2 parentDefinition);
}
