package com.obnefen.jaxrpc.util.d;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Creates the XML writers used to encode SOAP messages.
 */
public class bFactory {

    protected bFactory() {
    }

    public static bFactory newInstance() {
        return new bFactory();
    }

    /**
     * @param out                 the stream the XML goes to
     * @param encoding            the character encoding, e.g. "UTF-8"
     * @param writeXMLDeclaration whether an XML declaration starts the output
     */
    public b createXMLWriter(OutputStream out, String encoding, boolean writeXMLDeclaration)
            throws UnsupportedEncodingException, IOException {
        return new StreamXMLWriter(out, encoding, writeXMLDeclaration);
    }
}
