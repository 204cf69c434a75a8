/*
 * Abstract base for the generators, holding the emitter that each subclass hands its built classes
 * to through addClassToEmit.
 */
package com.obnefen.jaxrpc.i.c.b;

import com.obnefen.jaxrpc.i.a_2;
import com.obnefen.jaxrpc.i.c.a.b;

public abstract class GeneratorBase implements a_2 {

    protected b emitter;

    public GeneratorBase(b emitter) {
        this.emitter = emitter;
    }

}
