package com.obnefen.jaxrpc.f.d;

/**
 * The input of a binding operation.
 */
public interface i extends s {
}
