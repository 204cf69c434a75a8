package com.obnefen.jaxrpc.a;

/**
 * A part whose value is read to be written into an outgoing message.
 */
public interface ValuePart extends PartInfo {

    public Object getValue();
}
