/*
 * Builds a WSDL from the Catalog interface with WsdlBuilder.parseClass and a config naming the
 * namespace, address, port type and service. WsdlGenerator writes it to a temporary file, which is
 * then read back. The checks cover the port type, the message parts, the schema types, the binding
 * style and the address. The temporary file is deleted in a finally block, even when writing or
 * reading fails.
 */
package com.obnefen.jaxrpc.i.a.b;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import junit.framework.TestCase;

/**
 * Java2WSDL: the WSDL written for a service endpoint interface reads back as the same service,
 * with the bean and array types of its methods declared in its schema.
 */
public class WsdlGeneratorTest extends TestCase {

    static final String NS = "urn:catalog";
    static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public void testWrittenWsdlReadsBack() throws Exception {
        // the steps of the create-WSDL tool command
        com.obnefen.jaxrpc.f.b.a config = new com.obnefen.jaxrpc.f.b.a();
        config.setTargetNamespace(NS);
        config.setLocation("http://127.0.0.1:1/catalog");
        config.setPortTypeName(new QName(NS, "CatalogPort"));
        config.setServiceName(new QName(NS, "CatalogService"));
        com.obnefen.jaxrpc.f.d.a_2 model = new com.obnefen.jaxrpc.f.b.WsdlBuilder().parseClass(Catalog.class, config);
        File file = File.createTempFile("catalog", ".wsdl");
        com.obnefen.jaxrpc.f.d.a_2 read;
        try {
            // Reading must happen inside the try, before the finally block deletes the file.
            new WsdlGenerator(model, file).generate();
            read = new com.obnefen.jaxrpc.f.b.d().readFile(new com.obnefen.jaxrpc.util.b.d(file));
        } finally {
            file.delete();
        }

        assertEquals(NS, read.getTargetNamespace());
        com.obnefen.jaxrpc.f.d.b portType = read.findPortType(new QName(NS, "CatalogPort"));
        com.obnefen.jaxrpc.f.d.l find = portType.findOperation("find");
        // find(String, int) becomes two parts in parameter order: xsd:string, then xsd:int.
        com.obnefen.jaxrpc.f.d.o[] in = find.getInput().getInputMessage().getParts();
        assertEquals(2, in.length);
        assertEquals(new QName(XSD, "string"), in[0].getType());
        assertEquals(new QName(XSD, "int"), in[1].getType());
        assertEquals(new QName(NS, "Item"), find.getOutput().getOutputMessage().getParts()[0].getType());
        // The test does not fix the array type's name; it takes the name from list's output part
        // and looks it up in the schema below.
        QName array = portType.findOperation("list").getOutput().getOutputMessage().getParts()[0].getType();

        // Only the first schema of the first types entry is checked, so Item and the array type
        // must both be written there.
        com.obnefen.jaxrpc.f.e.XSDSchema schema = read.getTypes()[0].getXSDSchemas()[0];
        assertNotNull(schema.getSimpleAndComplexType(new QName(NS, "Item")));
        assertNotNull(schema.getSimpleAndComplexType(array));
        // The binding is looked up as the port type name plus "Binding", and its SOAP style must
        // be rpc.
        assertEquals("rpc", read.findBinding(new QName(NS, "CatalogPortBinding")).getSOAPBinding().getStyle());
        assertEquals("http://127.0.0.1:1/catalog",
            read.findService(new QName(NS, "CatalogService")).findPort("CatalogPort").getSOAPAddress().getLocation());
    }
}

/**
 * Supplies one method that takes a string and an int and returns a bean, and one that returns an
 * array of that bean.
 */
interface Catalog extends Remote {
    Item find(String name, int count) throws RemoteException;
    Item[] list() throws RemoteException;
}

/**
 * This bean has a String and a long property, each with a getter and setter; the schema must
 * declare it as Item.
 */
class Item {
    private String name;
    private long id;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
}
