/*
 * Binds a SAX handler k and exposes push, pop, peek and size on its handler stack.
 */
package com.obnefen.jaxrpc.a.a;

import com.obnefen.jaxrpc.a.a.a.b;

public interface l {

	void setSAXHandler(k handler);

	k getSAXHandler();

	int SOAPHandlerStackSize();
	
	b pushSOAPHandler(b h);

	b popSOAPHandler();

	b getCurrentSOAPHandler();
}
