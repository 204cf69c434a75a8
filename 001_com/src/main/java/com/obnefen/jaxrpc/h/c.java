package com.obnefen.jaxrpc.h;

/**
 * Base of the handlers that write to the HTTP connection.
 */
public abstract class c {

    /**
     * Puts a header value in double quotes, as the SOAPAction header requires. A value already
     * quoted is returned unchanged, and null gives an empty quoted string.
     */
    protected String quote(String value) {
        if (value == null) {
            return "\"\"";
        }
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value;
        }
        return "\"" + value + "\"";
    }
}
