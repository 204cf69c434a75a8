/*
 * Declares a binding operation: a name, its soap:operation extension, and one binding input and
 * one binding output, each replaced by its setter.
 */
package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.c_2;

/**
 * An operation of a WSDL binding.
 */
public interface g extends c_2 {

	public void setName(String name);

	public String getName();

	public void setSOAPOperation(k soapOperation);

	public k getSOAPOperation();

	public void setBindingInput(i bindingInput);

	public i getBindingInput();

	public void setBindingOutput(r bindingOutput);

	public r getBindingOutput();
}
