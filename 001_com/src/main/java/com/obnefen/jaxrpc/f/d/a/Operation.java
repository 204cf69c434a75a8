/*
 * Models one operation with its input, output, fault messages and an optional parameter order.
 * Setting the input or output, or adding a fault, also registers that object as a child through
 * the inherited addModelElement. The name and parameter order are stored without registration.
 * Faults sit in a map keyed by fault name, so a later fault with an equal name replaces the
 * earlier one in lookups.
 */
package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.d_2;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Operation extends d_2 implements com.obnefen.jaxrpc.f.d.l {

	protected com.obnefen.jaxrpc.f.d.m input;

	protected com.obnefen.jaxrpc.f.d.p output;

	protected String name;

	protected List parameterOrder;

	protected Map faults = new HashMap();

	public Operation() {
	}

	public void setInput(com.obnefen.jaxrpc.f.d.m input) {
		this.input = input;
		addModelElement(input);
	}

	public com.obnefen.jaxrpc.f.d.m getInput() {
		return input;
	}

	public void setOutput(com.obnefen.jaxrpc.f.d.p output) {
		this.output = output;
		addModelElement(output);
	}

	public com.obnefen.jaxrpc.f.d.p getOutput() {
		return output;
	}

	public List getParameterOrder() {
		return parameterOrder;
	}

	public void setParameterOrder(List parameterOrder) {
		this.parameterOrder = parameterOrder;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addFault(com.obnefen.jaxrpc.f.d.y fault) {
		// A null fault is ignored rather than stored or registered.
		if (fault != null) {
			faults.put(fault.getName(), fault);
			addModelElement(fault);
		}
	}

	public com.obnefen.jaxrpc.f.d.y findFault(String name) {
		if (faults.containsKey(name))
			return (com.obnefen.jaxrpc.f.d.y) faults.get(name);
		else
			return null;
	}

	/**
	 * The returned faults follow HashMap iteration order, not the order they were added.
	 */
	public com.obnefen.jaxrpc.f.d.y[] getFaults() {
		if (faults != null) {
			Collection c = faults.values();
			com.obnefen.jaxrpc.f.d.y[] constants = new com.obnefen.jaxrpc.f.d.y[c.size()];
			c.toArray(constants);
			return constants;
		} else {
			return new com.obnefen.jaxrpc.f.d.y[0];
		}
	}
}
