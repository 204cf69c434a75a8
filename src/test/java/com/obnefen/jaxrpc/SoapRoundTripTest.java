/*
 * Runs JAX-RPC echo calls end to end against a loopback HttpServer started in setUp. On that
 * server, /echo.wsdl serves a fixed rpc/encoded WSDL, and /echo passes each request through
 * DeserializationHandler, computes the answer and writes it with SoapResponseSerializer. On the
 * client side, each call builds a WSService from the same WSDL URL and a proxy
 * WebServiceReference, then points the Call or the stub at /echo. Every client call, and the
 * server's own WSDL read, runs through bounded, so a lost reply fails after 30 s instead of
 * hanging. setUp reads the server-side value once into serverModel, and every handler thread
 * shares it.
 */
package com.obnefen.jaxrpc;

import com.obnefen.jaxrpc.f.d.a_2;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import javax.xml.namespace.QName;

import junit.framework.TestCase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * JAX-RPC calls, dynamic and through a stub for the service endpoint interface, from the client
 * runtime to the server runtime over HTTP on loopback: the request is encoded from the WSDL model,
 * decoded by the server handlers, answered (or faulted), and the answer decoded again by the client.
 */
public class SoapRoundTripTest extends TestCase {

    static final String NS = "urn:echo";

    /**
     * The echo operation takes a string text and an int times and returns a string result. Both
     * client paths below set the endpoint to base + "/echo", overriding the soap:address written
     * here.
     */
    static final String WSDL =
        "<definitions targetNamespace='urn:echo' xmlns:tns='urn:echo' xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
        + " xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns='http://schemas.xmlsoap.org/wsdl/'>"
        + "<message name='echoRequest'><part name='text' type='xsd:string'/><part name='times' type='xsd:int'/></message>"
        + "<message name='echoResponse'><part name='result' type='xsd:string'/></message>"
        + "<portType name='EchoPort'><operation name='echo'><input message='tns:echoRequest'/>"
        + "<output message='tns:echoResponse'/></operation></portType>"
        + "<binding name='EchoBinding' type='tns:EchoPort'><soap:binding style='rpc' transport='http://schemas.xmlsoap.org/soap/http'/>"
        + "<operation name='echo'><soap:operation soapAction=''/>"
        + "<input><soap:body use='encoded' namespace='urn:echo' encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'/></input>"
        + "<output><soap:body use='encoded' namespace='urn:echo' encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'/></output>"
        + "</operation></binding>"
        + "<service name='EchoService'><port name='EchoPort' binding='tns:EchoBinding'>"
        + "<soap:address location='http://127.0.0.1:1/echo'/></port></service></definitions>";

    /**
     * The runtime model of a service reference whose WSDL is fetched from the given location.
     */
    private a_2 runtimeModel(String wsdlLocation) {
        return com.obnefen.jaxrpc.f.b.f.createRuntimeModel(reference(wsdlLocation));
    }

    /**
     * Returns a WebServiceReference proxy that answers getWsdlOverride with the given URL and
     * getJavaWSDLMapping with a mapping proxy tying urn:echo to this test's package; other methods
     * get null or an empty array from proxy.
     */
    private com.obnefen.eas.api.metamodel.WebServiceReference reference(String wsdlLocation) {
        HashMap methods = new HashMap();
        methods.put("getWsdlOverride", wsdlLocation);
        HashMap mapping = new HashMap();
        HashMap ns2Pkg = new HashMap();
        ns2Pkg.put(NS, "com.obnefen.jaxrpc");
        mapping.put("getNamespace2PackageMap", ns2Pkg);
        methods.put("getJavaWSDLMapping", proxy(com.obnefen.eas.api.metamodel.JavaWSDLMapping.class, mapping));
        return (com.obnefen.eas.api.metamodel.WebServiceReference)
            proxy(com.obnefen.eas.api.metamodel.WebServiceReference.class, methods);
    }

    private HttpServer server;
    /**
     * Holds the scheme, host and the port the server actually bound, with no trailing slash.
     */
    private String base;
    /**
     * Holds the value read in setUp; every /echo handler thread reads it and none of them changes
     * it.
     */
    private a_2 serverModel;

    protected void setUp() throws Exception {
        // Port 0 lets the operating system choose a free port; the next line reads the chosen port
        // back once the server is bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // handlers run on daemon threads, so a stuck handler neither blocks stop nor the VM's exit
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        // Sends the WSDL text as UTF-8 with its exact byte length as the content length.
        server.createContext("/echo.wsdl", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = WSDL.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        // A failure in answer, runtime exceptions included, is printed and turned into a 500 with
        // no body (length -1), so the client sees an error status instead of waiting.
        server.createContext("/echo", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                try {
                    answer(exchange);
                } catch (Throwable e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                }
            }
        });
        server.start();
        // This must come after server.start(), because the WSDL is fetched from this very server;
        // a server that never answers fails setUp after 30 s.
        serverModel = (a_2) bounded(() -> runtimeModel(base + "/echo.wsdl"));
    }

    /**
     * Handles the server side of one call through a shared context map: raw request bytes,
     * Content-Type, the shared value, a data layer factory, and a PortComponent proxy whose WSDL
     * port answers asQName with EchoPort. After deserialization, messageInfo holds the request; a
     * negative times is stored as operationException, and otherwise a ResponseOperation replaces
     * messageInfo. The serializer leaves the bytes to send under soapResponse.
     */
    void answer(HttpExchange exchange) throws java.io.IOException {
                // the server side of the runtime decodes the request and encodes the answer
                a_2 model = serverModel;
                com.obnefen.jaxrpc.b.a context = new com.obnefen.jaxrpc.b.a();
                // The whole request body is read into memory before any handler sees it.
                context.put("requestInputStream", new ByteArrayInputStream(readAll(exchange)));
                context.put("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                context.put("wsdlMetaModel", model);
                context.put("dataLayerFactory", com.obnefen.jaxrpc.f.c.DataLayerFactory.getDataLayerFactoryForSEI(
                    model, null, new HashMap(), new com.obnefen.jaxrpc.i.c.a.ConsoleEmitter()));
                HashMap port = new HashMap();
                port.put("asQName", new QName(NS, "EchoPort"));
                HashMap component = new HashMap();
                component.put("getWSDLPort", proxy(com.obnefen.eas.api.metamodel.QNameWrapper.class, port));
                context.put("portComponent", proxy(com.obnefen.eas.api.metamodel.PortComponent.class, component));
                new com.obnefen.jaxrpc.c.DeserializationHandler().handleMessage(context);
                com.obnefen.jaxrpc.a.RequestOperation request =
                    (com.obnefen.jaxrpc.a.RequestOperation) context.get("messageInfo");
                Object[] params = request.getParameters();
                // Parameters follow the part order of echoRequest: index 0 is text and index 1 is
                // times.
                int times = ((Integer) params[1]).intValue();
                if (times < 0) {
                    context.put("operationException", new IllegalArgumentException("negative times " + times));
                } else {
                    com.obnefen.jaxrpc.a.ResponseOperation response = new com.obnefen.jaxrpc.a.ResponseOperation(request);
                    StringBuffer sb = new StringBuffer();
                    // For example, "ab<" with times 3 gives "ab<ab<ab<", and times 0 gives the
                    // empty string.
                    for (int i = 0; i < times; i++) {
                        sb.append(params[0]);
                    }
                    response.setReturnValue(sb.toString());
                    context.put("messageInfo", response);
                }
                new com.obnefen.jaxrpc.c.SoapResponseSerializer().handleMessage(context);
                byte[] body = (byte[]) context.get("soapResponse");
                exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
                // The status uses the same sign test as the branch above, so a fault body is sent
                // with 500 and a normal answer with 200.
                exchange.sendResponseHeaders(times < 0 ? 500 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
    }

    protected void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * Each call gets a fresh WSService that fetches the WSDL again; only the operation QName and
     * the endpoint address are set on the Call.
     */
    private javax.xml.rpc.Call echoCall() throws Exception {
        com.obnefen.jaxrpc.client.WSService service = new com.obnefen.jaxrpc.client.WSService();
        service.setMetaModel(runtimeModel(base + "/echo.wsdl"));
        service.setWebServiceRef(reference(base + "/echo.wsdl"));
        javax.xml.rpc.Call call = service.createCall(new QName(NS, "EchoPort"));
        call.setOperationName(new QName(NS, "echo"));
        call.setTargetEndpointAddress(base + "/echo");
        return call;
    }

    /**
     * Runs the work on another thread and fails when it has no result within 30 s, so that a lost
     * answer never hangs the test.
     */
    private Object bounded(java.util.concurrent.Callable work) throws Exception {
        java.util.concurrent.FutureTask task = new java.util.concurrent.FutureTask(work);
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        try {
            return task.get(30, java.util.concurrent.TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // Unwrapping means the caller sees what the work threw, such as the RemoteException of
            // a fault or an assertion Error, rather than an ExecutionException.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        } catch (java.util.concurrent.TimeoutException e) {
            // The thread is a daemon, so even if it ignores the interrupt it does not keep the VM
            // alive.
            thread.interrupt();
            fail("no answer within 30 s");
            // fail throws, so this return is never reached.
            return null;
        }
    }

    private Object echo(final String text, final int times) throws Exception {
        // times is boxed to match the xsd:int part of echoRequest.
        return bounded(() -> echoCall().invoke(new Object[] { text, Integer.valueOf(times) }));
    }

    public void testDynamicCallRoundTrip() throws Exception {
        // The '<' in the text must be escaped inside the XML body and restored on the way back.
        assertEquals("ab<ab<ab<", echo("ab<", 3));
    }

    public void testStubCallRoundTrip() throws Exception {
        // The whole stub path runs inside bounded, getPort and its WSDL fetch included.
        assertEquals("zz", bounded(() -> {
            com.obnefen.jaxrpc.client.WSService service = new com.obnefen.jaxrpc.client.WSService();
            service.setMetaModel(runtimeModel(base + "/echo.wsdl"));
            service.setWebServiceRef(reference(base + "/echo.wsdl"));
            EchoPort port = (EchoPort) service.getPort(new QName(NS, "EchoPort"), EchoPort.class);
            ((javax.xml.rpc.Stub) port)._setProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY, base + "/echo");
            return port.echo("z", 2);
        }));
    }

    public void testServerExceptionReachesCallerAsFault() throws Exception {
        try {
            // With -2, the server sets operationException, and its message must reach the caller
            // inside a RemoteException.
            echo("x", -2);
            fail("a fault was answered");
        } catch (java.rmi.RemoteException e) {
            // String.valueOf turns a null message into "null", so the assertion fails instead of
            // throwing a NullPointerException.
            assertTrue(String.valueOf(e.getMessage()), String.valueOf(e.getMessage()).indexOf("negative times -2") >= 0);
        }
    }

    /**
     * A descriptor object that answers the named methods; every other method returns null or an empty
     * array.
     */
    static Object proxy(Class type, final java.util.Map results) {
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
            new java.lang.reflect.InvocationHandler() {
                public Object invoke(Object p, java.lang.reflect.Method m, Object[] args) {
                    // Only names missing from the map get an empty array; a name that is mapped to
                    // null still returns null.
                    if (!results.containsKey(m.getName()) && m.getReturnType().isArray()) {
                        return java.lang.reflect.Array.newInstance(m.getReturnType().getComponentType(), 0);
                    }
                    return results.get(m.getName());
                }
            });
    }

    /**
     * Copies the request body in 4096-byte chunks until read returns -1; an empty body gives an
     * empty array.
     */
    static byte[] readAll(HttpExchange exchange) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = exchange.getRequestBody().read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

/**
 * Mirrors the WSDL's echo operation for the stub test: text and times in, a string out, and a
 * RemoteException for a fault.
 */
interface EchoPort extends java.rmi.Remote {
    String echo(String text, int times) throws java.rmi.RemoteException;
}
