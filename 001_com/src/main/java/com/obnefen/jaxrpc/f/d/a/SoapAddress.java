/*
 * Holds the location string of a SOAP address as a plain settable value, with no checks and no
 * registration of children.
 */
package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.a_2;

public class SoapAddress extends a_2 implements com.obnefen.jaxrpc.f.d.q {
	protected String location;

	public SoapAddress() {
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
}
