package com.obnefen.jaxrpc.util;

/**
 * Default Java packages for WSDL namespaces.
 */
public class d_2 {

    private d_2() {
    }

    /**
     * The package used for a namespace that has no package mapping, e.g.
     * "http://www.example.com/stock" gives "com.example.stock".
     */
    public static String makeDefaultPackageMapping(String namespaceURI) {
        return new com.obnefen.jaxrpc.i.c.c.a().getJavaPackageFromNamespace(namespaceURI);
    }
}
