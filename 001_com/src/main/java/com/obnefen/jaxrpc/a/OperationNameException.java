package com.obnefen.jaxrpc.a;

/**
 * Thrown when a message names an operation that the endpoint does not know. The message is the
 * operation name.
 */
public class OperationNameException extends Exception {

    public OperationNameException(String operationName) {
        super(operationName);
    }
}
