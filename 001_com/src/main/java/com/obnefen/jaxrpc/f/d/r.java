package com.obnefen.jaxrpc.f.d;

/**
 * The output of a binding operation.
 */
public interface r extends s {
}
