/*
 * Writes an RPC/encoded WSDL into a fresh temporary directory, runs the generation steps on it,
 * compiles the resulting sources with the system Java compiler, and then checks the generated
 * signatures by reflection through a new class loader. WSDL supplies the document, and op builds
 * its two nearly identical binding operations. addSources gathers the .java files for the compiler
 * command line, and delete removes the whole directory afterwards. emitter.emit() runs only after
 * both generators have been given the emitter, and the sources under src are looked for only after
 * that.
 */
package com.obnefen.jaxrpc.i.c.b;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import junit.framework.TestCase;

/**
 * WSDL2Java: the service endpoint interface, the service interface and the value types generated
 * from a WSDL document compile, and carry the operations, types and faults the WSDL declares.
 */
public class StubGeneratorTest extends TestCase {

    /**
     * Declares a Quote struct whose volume is a nillable xsd:int, a string enumeration Kind, and
     * an encoded array ArrayOfQuote of Quote. The operation getQuote takes a string and returns
     * Quote with the UnknownSymbol fault, and getQuotes returns the array. The assertions in
     * generateAndCheck depend on each of these declarations.
     */
    static final String WSDL = "<definitions targetNamespace='http://www.example.com/stock'"
        + " xmlns:tns='http://www.example.com/stock' xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
        + " xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns:soapenc='http://schemas.xmlsoap.org/soap/encoding/'"
        + " xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/' xmlns='http://schemas.xmlsoap.org/wsdl/'>"
        + "<types><xsd:schema targetNamespace='http://www.example.com/stock'>"
        + "<xsd:import namespace='http://schemas.xmlsoap.org/soap/encoding/'/>"
        + "<xsd:complexType name='Quote'><xsd:sequence><xsd:element name='symbol' type='xsd:string'/>"
        + "<xsd:element name='price' type='xsd:double'/><xsd:element name='volume' type='xsd:int' nillable='true'/>"
        + "<xsd:element name='kind' type='tns:Kind'/></xsd:sequence></xsd:complexType>"
        + "<xsd:simpleType name='Kind'><xsd:restriction base='xsd:string'><xsd:enumeration value='stock'/>"
        + "<xsd:enumeration value='bond'/></xsd:restriction></xsd:simpleType>"
        + "<xsd:complexType name='ArrayOfQuote'><xsd:complexContent><xsd:restriction base='soapenc:Array'>"
        + "<xsd:attribute ref='soapenc:arrayType' wsdl:arrayType='tns:Quote[]'/></xsd:restriction></xsd:complexContent>"
        + "</xsd:complexType></xsd:schema></types>"
        + "<message name='getQuoteRequest'><part name='symbol' type='xsd:string'/></message>"
        + "<message name='getQuoteResponse'><part name='result' type='tns:Quote'/></message>"
        + "<message name='getQuotesResponse'><part name='result' type='tns:ArrayOfQuote'/></message>"
        + "<message name='UnknownSymbol'><part name='symbol' type='xsd:string'/></message>"
        + "<portType name='StockPort'><operation name='getQuote'><input message='tns:getQuoteRequest'/>"
        + "<output message='tns:getQuoteResponse'/><fault name='UnknownSymbol' message='tns:UnknownSymbol'/></operation>"
        + "<operation name='getQuotes'><input message='tns:getQuoteRequest'/><output message='tns:getQuotesResponse'/></operation>"
        + "</portType><binding name='StockBinding' type='tns:StockPort'>"
        + "<soap:binding style='rpc' transport='http://schemas.xmlsoap.org/soap/http'/>"
        + op("getQuote", "<fault name='UnknownSymbol'><soap:fault name='UnknownSymbol' use='encoded'"
            + " encodingStyle='http://schemas.xmlsoap.org/soap/encoding/' namespace='http://www.example.com/stock'/></fault>")
        + op("getQuotes", "")
        + "</binding><service name='StockService'><port name='StockPort' binding='tns:StockBinding'>"
        + "<soap:address location='http://127.0.0.1:1/stock'/></port></service></definitions>";

    /**
     * Builds one binding operation whose input and output share the same encoded soap:body; fault
     * is appended verbatim, so the empty string passed for getQuotes yields an operation with no
     * fault binding.
     */
    static String op(String name, String fault) {
        String body = "<soap:body use='encoded' namespace='http://www.example.com/stock'"
            + " encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'/>";
        return "<operation name='" + name + "'><soap:operation soapAction=''/><input>" + body + "</input>"
            + "<output>" + body + "</output>" + fault + "</operation>";
    }

    /**
     * Removes the tree depth-first; listFiles returns null for a plain file, so the null check
     * ends the loop at once and only file.delete() runs for it.
     */
    static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    /**
     * Precondition: dir must exist and be a directory, since its listing is used without a null
     * check; if gen/stock is absent, the test fails here with NullPointerException and not at the
     * compile step.
     */
    static void addSources(File dir, List args) {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                addSources(files[i], args);
            } else if (files[i].getName().endsWith(".java")) {
                args.add(files[i].getPath());
            }
        }
    }

    public void testGeneratedStubsCompileWithTheWsdlSignatures() throws Exception {
        // createTempFile reserves a unique name as an empty file; deleting it and calling mkdirs
        // turns that name into the working directory.
        File dir = File.createTempFile("wsdl2java", "");
        dir.delete();
        dir.mkdirs();
        File wsdl = new File(dir, "stock.wsdl");
        FileOutputStream out = new FileOutputStream(wsdl);
        out.write(WSDL.getBytes("UTF-8"));
        out.close();
        // The finally block removes the directory even when generation, compilation or an
        // assertion fails.
        try {
            generateAndCheck(wsdl, dir);
        } finally {
            delete(dir);
        }
    }

    void generateAndCheck(File wsdl, File dir) throws Exception {
        // Generated sources go under src, while javac writes the classes into dir itself through
        // the -d option below, and the class loader reads them from there.
        File src = new File(dir, "src");

        // the steps of the WSDL2Java tool command
        com.obnefen.jaxrpc.f.d.a_2 definition =
            new com.obnefen.jaxrpc.f.b.d().readFile(new com.obnefen.jaxrpc.util.b.d(wsdl));
        // Maps the WSDL target namespace to the package gen.stock, which is why every class loaded
        // below is named gen.stock.*.
        Map ns2Pkg = new HashMap();
        ns2Pkg.put("http://www.example.com/stock", "gen.stock");
        com.obnefen.jaxrpc.i.c.a.FileEmitter emitter = new com.obnefen.jaxrpc.i.c.a.FileEmitter(src);
        com.obnefen.jaxrpc.i.c.d.a typeGenerator = new com.obnefen.jaxrpc.i.c.d.a(
            emitter, definition, ns2Pkg, definition.getTypeRepository(), null);
        com.obnefen.jaxrpc.f.c.WsdlDataLayerFactory factory =
            new com.obnefen.jaxrpc.f.c.WsdlDataLayerFactory(definition, ns2Pkg, typeGenerator);
        // Both generators share one emitter and one factory, so their output is written together
        // by the single emit() call.
        new SeiGenerator(emitter, factory).generate();
        new ServiceGenerator(emitter, factory, false).generate();
        emitter.emit();

        // Compiling against the test's own classpath lets the generated code resolve the runtime
        // types it uses, such as javax.xml.rpc.Service and java.rmi.RemoteException.
        List args = new ArrayList(Arrays.asList(new String[] {
            "-nowarn", "-cp", System.getProperty("java.class.path"), "-d", dir.getPath() }));
        addSources(new File(src, "gen/stock"), args);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // JavaCompiler.run returns 0 only when compilation succeeds, and the null streams send its
        // diagnostics to the standard streams; getSystemJavaCompiler returns null when no compiler
        // is available.
        assertEquals(0, javac.run(null, null, null, (String[]) args.toArray(new String[0])));

        // The parent is the test's loader, so classes such as RemoteException and
        // javax.xml.rpc.Service resolve to the same Class objects that the assertions compare
        // against.
        ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader());
        Class sei = loader.loadClass("gen.stock.StockPort");
        Class quote = loader.loadClass("gen.stock.Quote");
        // The single String parameter comes from the symbol part of getQuoteRequest.
        Method getQuote = sei.getMethod("getQuote", new Class[] { String.class });
        assertEquals(quote, getQuote.getReturnType());
        // The fault message UnknownSymbol must become a declared exception class named
        // UnknownSymbolException, declared next to RemoteException.
        assertTrue(Arrays.asList(getQuote.getExceptionTypes()).contains(loader.loadClass("gen.stock.UnknownSymbolException")));
        assertTrue(Arrays.asList(getQuote.getExceptionTypes()).contains(java.rmi.RemoteException.class));
        // getComponentType is Quote only if getQuotes returns a Quote[]; for a non-array return
        // type it is null and the assertion fails.
        assertEquals(quote, sei.getMethod("getQuotes", new Class[] { String.class }).getReturnType().getComponentType());
        // The nillable xsd:int maps to the wrapper Integer so it can hold null, while the
        // non-nillable xsd:double stays the primitive double.
        assertEquals(Integer.class, quote.getMethod("getVolume", new Class[0]).getReturnType());
        assertEquals(double.class, quote.getMethod("getPrice", new Class[0]).getReturnType());
        assertEquals(loader.loadClass("gen.stock.Kind"), quote.getMethod("getKind", new Class[0]).getReturnType());
        Class service = loader.loadClass("gen.stock.StockService");
        // The service class exposes the port through get plus the port name, returning the service
        // endpoint interface, and it must extend javax.xml.rpc.Service.
        assertEquals(sei, service.getMethod("getStockPort", new Class[0]).getReturnType());
        assertTrue(javax.xml.rpc.Service.class.isAssignableFrom(service));
    }
}
