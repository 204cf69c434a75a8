package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.a_2;

/**
 * The soap:binding element: the default style of the operations and the transport URI.
 */
public class SoapBinding extends a_2 implements com.obnefen.jaxrpc.f.d.h {

	protected String style;

	protected String transport;

	public SoapBinding() {
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle() {
		return style;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}

	public String getTransport() {
		return transport;
	}
}
