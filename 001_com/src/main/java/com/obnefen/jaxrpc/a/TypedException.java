package com.obnefen.jaxrpc.a;

/**
 * Exception maintaining the exception class type for a Typed 
 * Exception
 */
public class TypedException extends Exception {
    private com.obnefen.jaxrpc.i.b.JavaBean exceptionClass;
   
    /**
     * exceptionClass is stored as given and may be null. No message or cause is set.
     */
    public TypedException(com.obnefen.jaxrpc.i.b.JavaBean exceptionClass) {
        super();
        this.exceptionClass = exceptionClass;
    }
    
    public com.obnefen.jaxrpc.i.b.JavaBean getExceptionClass() {
        return exceptionClass;
    }
}
