/*
 * Declares a settable prefix and value pair for one XML namespace declaration.
 */
package com.obnefen.jaxrpc.f;

public interface NamespaceDeclaration extends b_2 {

    void setPrefix(String prefix);

    String getPrefix();

    void setValue(String value);

    String getValue();
}
