package com.obnefen.jaxrpc.i.a.a;

import javax.wsdl.Definition;
import javax.wsdl.extensions.ExtensionRegistry;

/**
 * Base of the converters that turn one element of the WSDL model into its WSDL4J counterpart.
 * The WSDL4J definition creates the plain elements, the extension registry the SOAP extension
 * elements.
 */
public abstract class b {

    protected Definition def;

    protected ExtensionRegistry extReg;

    public b(Definition def, ExtensionRegistry extReg) {
        this.def = def;
        this.extReg = extReg;
    }

    /**
     * Returns the new WSDL4J element; the caller casts it to the type it expects.
     */
    public abstract Object convert();
}
