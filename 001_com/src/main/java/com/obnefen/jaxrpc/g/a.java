package com.obnefen.jaxrpc.g;

/**
 * SOAP 1.1 encoding constants.
 */
public class a {

    /**
     * The encoding style of SOAP 1.1 section 5.
     */
    public static final String encodingStyleURI = "http://schemas.xmlsoap.org/soap/encoding/";

    private a() {
    }
}
