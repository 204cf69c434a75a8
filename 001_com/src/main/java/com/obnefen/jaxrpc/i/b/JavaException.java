/*
 * Marks a JavaBean model as an exception type, adding no members.
 */
package com.obnefen.jaxrpc.i.b;

public interface JavaException extends JavaBean {
}
