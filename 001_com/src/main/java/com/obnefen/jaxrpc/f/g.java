package com.obnefen.jaxrpc.f;

/**
 * A namespace declaration of a schema: a prefix bound to a namespace URI.
 */
public class g extends a_2 implements NamespaceDeclaration {

    protected String prefix;

    protected String value;

    public g() {
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
