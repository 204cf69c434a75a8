/*
 * Declares a port type operation: a name, one input, one output, any number of faults looked up by
 * name, and the parameterOrder list as it was set.
 */
package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.c_2;

import java.util.List;

/**
 * An operation of a WSDL port type.
 */
public interface l extends c_2 {

	public void setInput(m input);

	public m getInput();

	public void setOutput(p output);

	public p getOutput();

	public List getParameterOrder();

	public void setParameterOrder(List parameterOrder);

	public void setName(String name);

	public String getName();

	public void addFault(y fault);

	public y findFault(String name);

	public y[] getFaults();
}
