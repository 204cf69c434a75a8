package com.obnefen.jaxrpc.a;

/**
 * A part whose value is set while an incoming message is read.
 */
public interface WritablePart extends PartInfo {

    public void setValue(Object value);
}
