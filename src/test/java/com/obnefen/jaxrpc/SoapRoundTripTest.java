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
 * A dynamic JAX-RPC call from the client runtime to the server runtime over HTTP on loopback:
 * the request is encoded from the WSDL model, decoded by the server handlers, answered, and the
 * answer decoded again by the client.
 */
public class SoapRoundTripTest extends TestCase {

    static final String NS = "urn:echo";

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

    private com.obnefen.eas.api.metamodel.WebServiceReference reference(String wsdlLocation) {
        HashMap methods = new HashMap();
        methods.put("getWsdlOverride", wsdlLocation);
        return (com.obnefen.eas.api.metamodel.WebServiceReference)
            proxy(com.obnefen.eas.api.metamodel.WebServiceReference.class, methods);
    }

    public void testDynamicCallRoundTrip() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/echo.wsdl", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = WSDL.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        final a_2[] serverModel = new a_2[1];
        server.createContext("/echo", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // the server side of the runtime decodes the request and encodes the answer
                com.obnefen.jaxrpc.b.a context = new com.obnefen.jaxrpc.b.a();
                context.put("requestInputStream", new ByteArrayInputStream(readAll(exchange)));
                context.put("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                context.put("wsdlMetaModel", serverModel[0]);
                context.put("dataLayerFactory", com.obnefen.jaxrpc.f.c.DataLayerFactory.getDataLayerFactoryForSEI(
                    serverModel[0], null, new HashMap(), new com.obnefen.jaxrpc.i.c.a.ConsoleEmitter()));
                HashMap port = new HashMap();
                port.put("asQName", new QName(NS, "EchoPort"));
                HashMap component = new HashMap();
                component.put("getWSDLPort", proxy(com.obnefen.eas.api.metamodel.QNameWrapper.class, port));
                context.put("portComponent", proxy(com.obnefen.eas.api.metamodel.PortComponent.class, component));
                new com.obnefen.jaxrpc.c.DeserializationHandler().handleMessage(context);
                com.obnefen.jaxrpc.a.RequestOperation request =
                    (com.obnefen.jaxrpc.a.RequestOperation) context.get("messageInfo");
                Object[] params = request.getParameters();
                com.obnefen.jaxrpc.a.ResponseOperation response = new com.obnefen.jaxrpc.a.ResponseOperation(request);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < ((Integer) params[1]).intValue(); i++) {
                    sb.append(params[0]);
                }
                response.setReturnValue(sb.toString());
                context.put("messageInfo", response);
                new com.obnefen.jaxrpc.c.SoapResponseSerializer().handleMessage(context);
                byte[] body = (byte[]) context.get("soapResponse");
                exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            serverModel[0] = runtimeModel(base + "/echo.wsdl");
            com.obnefen.jaxrpc.client.WSService service = new com.obnefen.jaxrpc.client.WSService();
            service.setMetaModel(runtimeModel(base + "/echo.wsdl"));
            service.setWebServiceRef(reference(base + "/echo.wsdl"));
            javax.xml.rpc.Call call = service.createCall(new QName(NS, "EchoPort"));
            call.setOperationName(new QName(NS, "echo"));
            call.setTargetEndpointAddress(base + "/echo");
            assertEquals("ab<ab<ab<", call.invoke(new Object[] { "ab<", Integer.valueOf(3) }));
        } finally {
            server.stop(0);
        }
    }

    /**
     * A descriptor object that answers the named methods; every other method returns null.
     */
    static Object proxy(Class type, final java.util.Map results) {
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
            new java.lang.reflect.InvocationHandler() {
                public Object invoke(Object p, java.lang.reflect.Method m, Object[] args) {
                    return results.get(m.getName());
                }
            });
    }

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
