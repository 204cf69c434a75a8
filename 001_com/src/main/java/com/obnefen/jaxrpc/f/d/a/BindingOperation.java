/*
 * Models one binding operation: its name, its soap:operation and its input and output. Each setter
 * stores the child and also passes it to addModelElement, which makes this operation the child's
 * owner, so code below can climb the owner chain through here.
 */
package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.d_2;

/**
 * An operation of a binding, with its soap:operation and its input and output.
 */
public class BindingOperation extends d_2 implements com.obnefen.jaxrpc.f.d.g {

	protected String name;

	protected com.obnefen.jaxrpc.f.d.k soapOperation;

	protected com.obnefen.jaxrpc.f.d.i bindingInput;

	protected com.obnefen.jaxrpc.f.d.r bindingOutput;

	public BindingOperation() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSOAPOperation(com.obnefen.jaxrpc.f.d.k soapOperation) {
		this.soapOperation = soapOperation;
		addModelElement(soapOperation);
	}

	public com.obnefen.jaxrpc.f.d.k getSOAPOperation() {
		return soapOperation;
	}

	public void setBindingInput(com.obnefen.jaxrpc.f.d.i bindingInput) {
		this.bindingInput = bindingInput;
		addModelElement(bindingInput);
	}

	public com.obnefen.jaxrpc.f.d.i getBindingInput() {
		return bindingInput;
	}

	/**
	 * The output field stays null until set, so getBindingOutput returns null for an operation
	 * given only an input.
	 */
	public void setBindingOutput(com.obnefen.jaxrpc.f.d.r bindingOutput) {
		this.bindingOutput = bindingOutput;
		addModelElement(bindingOutput);
	}

	public com.obnefen.jaxrpc.f.d.r getBindingOutput() {
		return bindingOutput;
	}
}
