/*
 * Extends the WSDL view of an endpoint interface with a concrete binding and port. It produces
 * WSDLBindingOperationInfo objects and answers port-level queries for location, port name, SOAP
 * style and transport. Iteration runs over the binding's operations, each matched to a port type
 * operation by name. A lookup by name instead starts from the port type's operations and then
 * finds the binding operation.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.jaxrpc.f.d.b;
import com.obnefen.jaxrpc.f.d.e;
import com.obnefen.jaxrpc.f.d.f;
import com.obnefen.jaxrpc.f.d.g;
import com.obnefen.jaxrpc.f.d.h;

import java.util.Iterator;
import java.util.Map;

public class WsdlPortSEIDataLayer
	extends WsdlSEIDataLayer
	implements ExtendedSEIDataLayer
{
	protected f binding;
	protected e port;
	protected g[] bindingOperations;

	public WsdlPortSEIDataLayer(
		b portType,
		f binding,
		e port,
		String seiName,
		Map ns2Pkg,
		com.obnefen.jaxrpc.e.TypeRegistry typeRepos,
		com.obnefen.jaxrpc.i.c.d.a typesMapper
		)
	{
		super(portType, binding, seiName, ns2Pkg, typeRepos, typesMapper);
		this.binding = binding;
		this.port = port;
		// Read again directly from binding, so unlike the superclass this constructor needs a
		// non-null binding and throws NullPointerException otherwise.
		this.bindingOperations = binding.getBindingOperations();
	}

    public Iterator getSEIOperationDataLayers() {
            return new OperationIterator(bindingOperations);
    }

    class OperationIterator implements Iterator {
            protected g[] bindingOperations;
            protected int count;

            public OperationIterator(g[] bindingOperations) {
            this.bindingOperations = bindingOperations;
            this.count = 0;
        }

    public boolean hasNext() {
        if (count < bindingOperations.length)
            return true;
        return false;
    }

    /**
     * Finds the port type operation under the binding operation's name, and relies on portType,
     * ns2Pkg, typeRepos and typesMapper from the enclosing instance.
     */
    public Object next() {
        WSDLBindingOperationInfo retVal = 
            new WSDLBindingOperationInfo(
                portType.findOperation(bindingOperations[count].getName()),
                            bindingOperations[count],
                            ns2Pkg,
                            typeRepos,
                            typesMapper
               );
        count++;
        return retVal;
    }

    public void remove() { }

    }

	public String getLocation() {
		return port.getSOAPAddress().getLocation();
	}

	public String getPortName() {
		return port.getName();
	}

	/**
	 * Returns "document" only when the SOAP binding's style equals it ignoring case, for example
	 * "Document". A missing SOAP binding, a missing style or any other value gives "rpc".
	 */
	public String getStyle() {
		h soapBinding = binding.getSOAPBinding();
		if (soapBinding != null) {
			String style = soapBinding.getStyle();
			if (style != null) {
				if (style.equalsIgnoreCase("document"))
					return "document";
			}
		}
		return "rpc";
	}

	/**
	 * Returns null when the binding has no SOAP binding.
	 */
	public String getTransport() {
		h soapBinding = binding.getSOAPBinding();
		if (soapBinding != null) {
			return soapBinding.getTransport();
		}
		return null;
	}

	protected g findBindingOperation(String name) {
		for (int i=0; i < bindingOperations.length; i++) {
			if (bindingOperations[i].getName().equals(name)) {
				return bindingOperations[i];
			}
		}
		return null;
	}

	/**
	 * Searches port type operations, not binding operations, and the binding operation paired with
	 * a match is null if the binding has none of that name. Returns null when no operation
	 * matches.
	 */
	public OperationDataLayer getSEIOperationDataLayer(final String name) {
		for (int i = 0; i < operations.length; i++) {
			if (operations[i].getName().equals(name)) {
				return new WSDLBindingOperationInfo(operations[i], findBindingOperation(name), ns2Pkg, typeRepos, typesMapper);
			}
		}
		return null;
	}
}
