/*
 * A JAXRPCException subtype, and so unchecked, whose four constructors hand an optional message
 * and cause unchanged to the superclass.
 */
package com.obnefen.jaxrpc.f;

import javax.xml.rpc.JAXRPCException;

public class WsdlGenerationException extends JAXRPCException {

    public WsdlGenerationException() {
    }

    public WsdlGenerationException(String message) {
        super(message);
    }

    public WsdlGenerationException(String message, Throwable cause) {
        super(message, cause);
    }

    public WsdlGenerationException(Throwable cause) {
        super(cause);
    }
}
