package com.obnefen.jaxrpc.util.d;

/**
 * A namespace declaration: a prefix bound to a namespace URI.
 */
public class a {

    private final String prefix;

    private final String uri;

    public a(String prefix, String uri) {
        this.prefix = prefix;
        this.uri = uri;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getUri() {
        return uri;
    }
}
