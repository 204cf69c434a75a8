package com.obnefen.jaxrpc.g;

/**
 * The SOAP protocol bindings the runtime supports.
 */
public class b {

    public static final b SOAP_11 = new b("SOAP 1.1", a.encodingStyleURI);

    private final String name;

    private final String encodingStyleURI;

    private b(String name, String encodingStyleURI) {
        this.name = name;
        this.encodingStyleURI = encodingStyleURI;
    }

    /**
     * The encoding style that the binding's encoded messages use.
     */
    public String getEncodingStyleURI() {
        return encodingStyleURI;
    }

    public String toString() {
        return name;
    }
}
