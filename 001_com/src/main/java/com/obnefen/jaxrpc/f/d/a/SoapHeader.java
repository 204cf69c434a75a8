package com.obnefen.jaxrpc.f.d.a;

import java.util.ArrayList;
import java.util.List;

/**
 * The soap:header element: the message part sent as a header, with its header faults.
 */
public class SoapHeader extends SoapHeaderFault implements com.obnefen.jaxrpc.f.d.w {

	protected List headerFaults = new ArrayList();

	public SoapHeader() {
	}

	public void addHeaderFault(com.obnefen.jaxrpc.f.d.x headerFault) {
		headerFaults.add(headerFault);
	}

	/**
	 * Never returns null: without header faults the array is empty.
	 */
	public com.obnefen.jaxrpc.f.d.x[] getHeaderFault() {
		com.obnefen.jaxrpc.f.d.x[] constants = new com.obnefen.jaxrpc.f.d.x[headerFaults.size()];
		headerFaults.toArray(constants);
		return constants;
	}
}
