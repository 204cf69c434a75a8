/*
 * Wraps the source types section as a JWSDL UnknownExtensibilityElement whose element is the root
 * of a DOM built by SchemaDumper.
 */
package com.obnefen.jaxrpc.i.a.a;

import javax.wsdl.Definition;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.UnknownExtensibilityElement;

import org.w3c.dom.Document;

public class TypesConverter extends b {

    protected com.obnefen.jaxrpc.f.d.d types;

    public TypesConverter(Definition def, ExtensionRegistry extReg, com.obnefen.jaxrpc.f.d.d types) {

        super(def, extReg);
        this.types = types;
    }

    public Object convert() {

        UnknownExtensibilityElement unknownXsd = new UnknownExtensibilityElement();

        com.obnefen.jaxrpc.f.e.XSDSchema[] xsdSchemas = this.types.getXSDSchemas();

        // Only the schema at index 0 is dumped; the array must hold at least one.
        Document dom = new SchemaDumper().dump(xsdSchemas[0]);

        unknownXsd.setElement(dom.getDocumentElement());

        return unknownXsd;
    }
}
