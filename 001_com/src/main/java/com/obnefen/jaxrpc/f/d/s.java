package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.c_2;

/**
 * Input or output of a binding operation, with its soap:body and soap:header elements.
 */
public interface s extends c_2 {

	public void setName(String name);

	public String getName();

	public void setSoapBody(j soapBody);

	public j getSoapBody();

	public void addSoapHeader(w soapHeader);

	public w[] getSoapHeaders();
}
