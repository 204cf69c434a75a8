/*
 * Schema container for simple content, adding nothing beyond the container contract.
 */
package com.obnefen.jaxrpc.f.e;

public interface XSDSimpleContent extends SchemaElementContainer {

}
