/*
 * Unchecked JAXRPCException subtype; each of the four constructors passes its message and cause
 * straight to the superclass.
 */
package com.obnefen.jaxrpc.a;

import javax.xml.rpc.JAXRPCException;

public class RpcRuntimeException extends JAXRPCException {

    public RpcRuntimeException() {
        super();
    }

    public RpcRuntimeException(String message) {
        super(message);
    }

    public RpcRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public RpcRuntimeException(Throwable cause) {
        super(cause);
    }

}
