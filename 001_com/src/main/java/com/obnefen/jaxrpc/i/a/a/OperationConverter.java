/*
 * Converts a source operation into a JWSDL Operation. For the input and the output, when present,
 * the referenced message is looked up by QName in the source definition. It is then converted with
 * MessageConverter, added to the target Definition and linked to the new Input or Output, so the
 * target gains those messages as a side effect.
 */
package com.obnefen.jaxrpc.i.a.a;

import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.f.d.m;
import com.obnefen.jaxrpc.f.d.n;
import com.obnefen.jaxrpc.f.d.p;

import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.extensions.ExtensionRegistry;

public class OperationConverter extends b {

    protected com.obnefen.jaxrpc.f.d.l operation;
    /**
     * Source definition, used only to look up messages; a referenced QName must resolve, since the
     * result goes straight to MessageConverter.
     */
    protected a_2 definition;

    public OperationConverter(Definition def, ExtensionRegistry extReg, com.obnefen.jaxrpc.f.d.l operation, a_2 definition) {

        super(def, extReg);
        this.operation = operation;
        this.definition = definition;
    }

    public Object convert() {

        Operation wOperation = this.def.createOperation();

        wOperation.setName(this.operation.getName());
        wOperation.setUndefined(false);

        m input = this.operation.getInput();
        if (input != null) {
            Input wInput = this.def.createInput();

            wInput.setName(input.getName());

            // a message
            n message = this.definition.findMessage(input.getMessageReference().getQName());

            Message wMessage = (Message) new MessageConverter(this.def, this.extReg, message).convert();
            // Definition stores messages by QName, so a message used by both input and output is
            // converted twice and the second add replaces the first.
            this.def.addMessage(wMessage);

            wInput.setMessage(wMessage);

            wOperation.setInput(wInput);

        } 
        p output = this.operation.getOutput();
        if (output != null) {
            Output wOutput = this.def.createOutput();

            wOutput.setName(output.getName());

            // a message
            n message = this.definition.findMessage(output.getMessageReference().getQName());

            Message wMessage = (Message) new MessageConverter(this.def, this.extReg, message).convert();
            this.def.addMessage(wMessage);

            wOutput.setMessage(wMessage);

            wOperation.setOutput(wOutput);

        } 
        
        return wOperation;
    }
}
