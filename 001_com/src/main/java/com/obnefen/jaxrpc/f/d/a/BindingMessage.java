package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of a binding input and a binding output: the soap:body and the soap:headers.
 */
public abstract class BindingMessage extends d_2 implements com.obnefen.jaxrpc.f.d.s {

	protected String name;

	protected com.obnefen.jaxrpc.f.d.j soapBody;

	protected List soapHeaders = new ArrayList();

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSoapBody(com.obnefen.jaxrpc.f.d.j soapBody) {
		this.soapBody = soapBody;
		addModelElement(soapBody);
	}

	public com.obnefen.jaxrpc.f.d.j getSoapBody() {
		return soapBody;
	}

	public void addSoapHeader(com.obnefen.jaxrpc.f.d.w soapHeader) {
		soapHeaders.add(soapHeader);
		addModelElement(soapHeader);
	}

	/**
	 * Never returns null: without headers the array is empty.
	 */
	public com.obnefen.jaxrpc.f.d.w[] getSoapHeaders() {
		com.obnefen.jaxrpc.f.d.w[] constants = new com.obnefen.jaxrpc.f.d.w[soapHeaders.size()];
		soapHeaders.toArray(constants);
		return constants;
	}
}
