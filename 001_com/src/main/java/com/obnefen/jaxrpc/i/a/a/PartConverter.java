/*
 * Copies a source part's name, type QName and element QName onto a new Part created by the target
 * Definition; the part is returned for MessageConverter to add to its message.
 */
package com.obnefen.jaxrpc.i.a.a;

import com.obnefen.jaxrpc.f.d.o;

import javax.wsdl.Definition;
import javax.wsdl.Part;
import javax.wsdl.extensions.ExtensionRegistry;

public class PartConverter extends b {

    protected o part;

    public PartConverter(Definition def, ExtensionRegistry extReg, o part) {

        super(def, extReg);
        this.part = part;
    }

    public Object convert() {

        Part wPart = this.def.createPart();

        wPart.setName(this.part.getName());

        // TypeName is mapped to type attribute
        wPart.setTypeName(this.part.getType());

        // ElementName is mapped to element attribute
        wPart.setElementName(this.part.getElementName());

        return wPart;
    }
}
