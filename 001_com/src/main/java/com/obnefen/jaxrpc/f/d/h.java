/*
 * Declares the soap:binding extension, which holds its style and transport attribute strings.
 */
package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.b_2;

/**
 * The soap:binding extension element.
 */
public interface h extends b_2 {

	public void setStyle(String style);

	public String getStyle();

	public void setTransport(String transport);

	public String getTransport();
}
