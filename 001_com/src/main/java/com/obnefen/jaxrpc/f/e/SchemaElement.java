/*
 * Base contract for schema items, extending b_2 with a single getSchemaElementType accessor.
 */
package com.obnefen.jaxrpc.f.e;

import com.obnefen.jaxrpc.f.b_2;

public interface SchemaElement extends b_2 {

	public v getSchemaElementType();
}
