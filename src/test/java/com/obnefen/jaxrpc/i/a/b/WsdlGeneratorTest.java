package com.obnefen.jaxrpc.i.a.b;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import junit.framework.TestCase;

/**
 * Java2WSDL: the WSDL written for a service endpoint interface reads back as the same service.
 */
public class WsdlGeneratorTest extends TestCase {

    public interface Catalog extends Remote {
        Item find(String name, int count) throws RemoteException;
        Item[] list() throws RemoteException;
    }

    public static class Item {
        private String name;
        private long id;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public long getId() { return id; }
        public void setId(long id) { this.id = id; }
    }

    public void testWrittenWsdlReadsBack() throws Exception {
        // the steps of the create-WSDL tool command
        com.obnefen.jaxrpc.f.b.a config = new com.obnefen.jaxrpc.f.b.a();
        config.setTargetNamespace("urn:catalog");
        config.setLocation("http://127.0.0.1:1/catalog");
        config.setPortTypeName(new QName("urn:catalog", "CatalogPort"));
        config.setServiceName(new QName("urn:catalog", "CatalogService"));
        config.addPkg2NSMapping("com.obnefen.jaxrpc.i.a.b", "urn:catalog:types");
        com.obnefen.jaxrpc.f.d.a_2 model = new com.obnefen.jaxrpc.f.b.WsdlBuilder().parseClass(Catalog.class, config);
        File file = File.createTempFile("catalog", ".wsdl");
        try {
            new WsdlGenerator(model, file).generate();
            System.out.println(new String(java.nio.file.Files.readAllBytes(file.toPath())));
            com.obnefen.jaxrpc.f.d.a_2 read =
                new com.obnefen.jaxrpc.f.b.d().readFile(new com.obnefen.jaxrpc.util.b.d(file));
            assertEquals("urn:catalog", read.getTargetNamespace());
            System.out.println(read.getServiceQNames() + " " + read.getPortTypeQNames());
        } finally {
            file.delete();
        }
    }
}
