/*
 * Serves two WSDL documents from a loopback HttpServer. MAIN holds the binding and service and
 * imports ABSTRACT by a relative location, while ABSTRACT holds the schema, messages and port
 * type. createRuntimeModel gets a WebServiceReference proxy whose getWsdlOverride names MAIN's
 * URL. The test then walks from the service's port to its binding, port type and operation, and
 * scans every schema for Quote, which only ABSTRACT defines. The server is stopped before the
 * checks, so all that is checked must already be in the returned value.
 */
package com.obnefen.jaxrpc.f.b;

import java.net.InetSocketAddress;
import java.util.HashMap;

import javax.xml.namespace.QName;

import junit.framework.TestCase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The runtime model of a service reference whose WSDL is downloaded from a URL: a relative
 * wsdl:import is fetched next to it, and the binding, port type, messages and schema types of
 * both documents join into one model.
 */
public class WsdlImportTest extends TestCase {

    static final String NS = "urn:stock";

    /**
     * Both documents share this opening, so the tns prefix names urn:stock in each, and references
     * made in one resolve against names defined in the other.
     */
    static final String HEAD = "<definitions targetNamespace='urn:stock' xmlns:tns='urn:stock'"
        + " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
        + " xmlns='http://schemas.xmlsoap.org/wsdl/'>";

    /**
     * The relative location abstract/stock.wsdl resolves against /wsdl/stock.wsdl to
     * /wsdl/abstract/stock.wsdl, the second path served below.
     */
    static final String MAIN = HEAD + "<import namespace='urn:stock' location='abstract/stock.wsdl'/>"
        + "<binding name='StockBinding' type='tns:StockPort'>"
        + "<soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
        + "<operation name='getQuote'><soap:operation soapAction=''/><input><soap:body use='literal'/></input>"
        + "<output><soap:body use='literal'/></output></operation></binding>"
        + "<service name='StockService'><port name='StockPort' binding='tns:StockBinding'>"
        + "<soap:address location='http://127.0.0.1:1/stock'/></port></service></definitions>";

    /**
     * The schema, the elements, the messages and the port type exist only here, so finding them
     * proves the import was fetched and merged.
     */
    static final String ABSTRACT = HEAD + "<types><xsd:schema targetNamespace='urn:stock' elementFormDefault='qualified'>"
        + "<xsd:complexType name='Quote'><xsd:sequence><xsd:element name='price' type='xsd:double'/></xsd:sequence>"
        + "</xsd:complexType><xsd:element name='symbol' type='xsd:string'/><xsd:element name='quote' type='tns:Quote'/>"
        + "</xsd:schema></types>"
        + "<message name='getQuoteRequest'><part name='in' element='tns:symbol'/></message>"
        + "<message name='getQuoteResponse'><part name='out' element='tns:quote'/></message>"
        + "<portType name='StockPort'><operation name='getQuote'><input message='tns:getQuoteRequest'/>"
        + "<output message='tns:getQuoteResponse'/></operation></portType></definitions>";

    public void testImportedDocumentJoinsTheModel() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/wsdl/stock.wsdl", MAIN);
        serve(server, "/wsdl/abstract/stock.wsdl", ABSTRACT);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        com.obnefen.jaxrpc.f.d.a_2 model;
        try {
            HashMap methods = new HashMap();
            methods.put("getWsdlOverride", "http://127.0.0.1:" + server.getAddress().getPort() + "/wsdl/stock.wsdl");
            // The proxy returns null for every method except getWsdlOverride.
            final com.obnefen.eas.api.metamodel.WebServiceReference reference = (com.obnefen.eas.api.metamodel.WebServiceReference)
                java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] { com.obnefen.eas.api.metamodel.WebServiceReference.class },
                    (p, m, args) -> methods.get(m.getName()));
            // read on another thread, bounded, so that a lost answer cannot hang the test
            java.util.concurrent.FutureTask task = new java.util.concurrent.FutureTask(() -> f.createRuntimeModel(reference));
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            thread.start();
            // After 30 s this throws TimeoutException; a failed read comes back as an
            // ExecutionException. Either one ends the test before the checks.
            model = (com.obnefen.jaxrpc.f.d.a_2) task.get(30, java.util.concurrent.TimeUnit.SECONDS);
        } finally {
            // Stopping in finally frees the port even when the read fails or times out.
            server.stop(0);
        }

        // The walk starts in MAIN (service, port, binding) and crosses into ABSTRACT through the
        // binding's port type.
        com.obnefen.jaxrpc.f.d.f binding = model.findService(new QName(NS, "StockService")).findPort("StockPort").getBinding();
        com.obnefen.jaxrpc.f.d.b portType = binding.getPortType();
        assertEquals(new QName(NS, "StockPort"), portType.getQName());
        com.obnefen.jaxrpc.f.d.l operation = portType.findOperation("getQuote");
        // Document/literal parts name an element, so the output part must point at tns:quote.
        assertEquals(new QName(NS, "quote"), operation.getOutput().getOutputMessage().getParts()[0].getElementName());
        boolean found = false;
        com.obnefen.jaxrpc.f.d.d[] types = model.getTypes();
        for (int i = 0; i < types.length; i++) {
            com.obnefen.jaxrpc.f.e.XSDSchema[] schemas = types[i].getXSDSchemas();
            for (int j = 0; j < schemas.length; j++) {
                // The |= keeps scanning every schema of every types entry; one match anywhere is
                // enough.
                found |= schemas[j].getSimpleAndComplexType(new QName(NS, "Quote")) != null;
            }
        }
        assertTrue("the imported schema type is in the model", found);
    }

    /**
     * Answers every request on this context with the given document as UTF-8, using its exact byte
     * length as the content length.
     */
    static void serve(HttpServer server, String path, final String document) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = document.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
    }
}
