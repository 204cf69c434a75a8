/*
 * Copies a source message into a new JWSDL Message with the same QName, converting each part with
 * PartConverter and adding the parts in array order.
 */
package com.obnefen.jaxrpc.i.a.a;

import com.obnefen.jaxrpc.f.d.n;
import com.obnefen.jaxrpc.f.d.o;

import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.extensions.ExtensionRegistry;

public class MessageConverter extends b {

    protected n message;

    public MessageConverter(Definition def, ExtensionRegistry extReg, n message) {

        super(def, extReg);
        this.message = message;
    }

    public Object convert() {

        Message msg = this.def.createMessage();
        msg.setQName(this.message.getQName());
        // Marks the message as defined, not merely referenced by QName.
        msg.setUndefined(false);

        o wsdlParts[] = this.message.getParts();

        for (int i = 0; i < wsdlParts.length; i++) {
            Part part = (Part) new PartConverter(this.def, this.extReg, wsdlParts[i]).convert();
            msg.addPart(part);
        }

        return msg;
    }
}
