package com.obnefen.jaxrpc.g;

/**
 * The settings of a SOAP binding that the type mappings depend on.
 */
public class c {

    private final b bindingStyle;

    public c(b bindingStyle) {
        this.bindingStyle = bindingStyle;
    }

    public b getBindingStyle() {
        return bindingStyle;
    }

    public String getEncodingStyleURI() {
        return bindingStyle.getEncodingStyleURI();
    }
}
