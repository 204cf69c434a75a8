package com.obnefen.jaxrpc.i.b;

import java.util.List;

/**
 * A Java interface of the model. Besides methods and super interfaces it may declare constant
 * fields.
 */
public interface a_2 extends ClassType {

    public void addField(JavaField field);

    public List getFields();
}
