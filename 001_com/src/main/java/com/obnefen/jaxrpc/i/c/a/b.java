package com.obnefen.jaxrpc.i.c.a;

import com.obnefen.jaxrpc.i.b.ClassType;

import java.io.IOException;
import java.util.List;

/**
 * Collects the generated classes and writes them out in one go when emit is called.
 */
public interface b {

    public void addClassToEmit(ClassType unit);

    public List getClassesToEmit();

    public void emit() throws IOException;
}
