package com.obnefen.jaxrpc.f.d;

/**
 * The soap:header extension element of a binding input or output, with its header faults.
 */
public interface w extends x {

	public void addHeaderFault(x headerFault);

	public x[] getHeaderFault();
}
