/*
 * Describes a service endpoint interface from a WSDL port type and an optional binding. The
 * constructor stores these with the namespace-to-package map, type registry and types mapper. init
 * then caches the port type operations and binding operations and works out the interface's simple
 * name and package. Operation data is built on demand as OperationInfo objects, each pairing a
 * port type operation with the binding operation of the same name. setInterface writes the Java
 * interface back onto the port type.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.f.d.b;
import com.obnefen.jaxrpc.f.d.f;
import com.obnefen.jaxrpc.f.d.g;
import com.obnefen.jaxrpc.f.d.l;
import com.obnefen.jaxrpc.util.d_2;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

public class WsdlSEIDataLayer 
    extends BaseDataLayer 
    implements SEIDataLayer
{
    final private static Category log =
        Category.getInstance(WsdlSEIDataLayer.class.getName());

	protected b portType;
    protected String serviceEndpointInterfaceName;
	protected String seiName;
	protected String seiPackage;
	protected a_2 definition;
	protected l[] operations;
	protected g[] bindingOperations;
	protected f binding;

	public WsdlSEIDataLayer(
		b portType,
        f binding,
        String serviceEndpointInterfaceName,
		Map ns2Pkg, // mappings from namespace to java package
		com.obnefen.jaxrpc.e.TypeRegistry typeRepos,
        com.obnefen.jaxrpc.i.c.d.a typesMapper
		)
	{
        super(typesMapper);
		this.portType = portType;
        this.binding = binding;
        this.serviceEndpointInterfaceName = serviceEndpointInterfaceName;
		this.ns2Pkg = ns2Pkg;
		this.typeRepos = typeRepos;
		// The port type's owner is cast to a_2, so an owner of another type throws
		// ClassCastException here.
		this.definition = (a_2) portType.getOwner();
		init();
	}

    protected void init() {
        this.operations = portType.getOperations();

        if (this.binding != null) {
            this.bindingOperations = binding.getBindingOperations();
        } else {
            // An empty array lets findBindingOperation return null instead of failing when there
            // is no binding.
            this.bindingOperations = new g[]{};
        }

        // An explicit interface name takes precedence over the name derived from the port type.
        if (serviceEndpointInterfaceName!=null)
        {
            // Extract package and the simple name of the interface
           final int count_dots = serviceEndpointInterfaceName.lastIndexOf(".");
           // Splits at the last dot and uppercases the first letter, so "com.acme.stockQuote"
           // gives "StockQuote" in package "com.acme". Without a dot, substring(0, -1) throws
           // StringIndexOutOfBoundsException.
           seiName = upperCaseFirstChar(serviceEndpointInterfaceName.substring(count_dots+1));
           seiPackage = serviceEndpointInterfaceName.substring(0, count_dots);
        }
        else
        {
           // derive the java interface name from the portType name
           seiName = upperCaseFirstChar(portType.getQName().getLocalPart());
           // Consider the portType namespace for java interface package
           seiPackage = (String) ns2Pkg.get(portType.getQName().getNamespaceURI());
           // When the port type's namespace has no entry in ns2Pkg, the package comes from
           // d_2.makeDefaultPackageMapping applied to that namespace URI.
           if (seiPackage == null)
           {
				seiPackage = d_2.makeDefaultPackageMapping(portType.getQName().getNamespaceURI());
           }

        }

        return;

    }

	/**
	 * Uppercases only the first character, using the default locale, so "quoteService" becomes
	 * "QuoteService". An empty string throws StringIndexOutOfBoundsException, and a null throws
	 * NullPointerException.
	 */
	protected String upperCaseFirstChar(String s) {
		String left = s.substring(0, 1);
		String rest = s.substring(1);
		return (left.toUpperCase()+rest);
	}

	public String getSEIName() {
		return seiName;
	}

	public String getSEIPackage() {
		return seiPackage;
	}

	public QName getPortTypeQName() {
		return portType.getQName();
	}

    public void setInterface(com.obnefen.jaxrpc.i.b.a_2 interfaze) {
        // add the java intreface to the portType
        portType.setJavaInterface(interfaze);
    }

    /**
     * Matches WSDL operation names, and the binding operation is found under the same name, null
     * when the binding has none. Returns null when no operation matches.
     */
    public OperationDataLayer getSEIOperationDataLayer(final String name) {
        for (int i = 0; i < operations.length; i++) {
            if (operations[i].getName().equals(name)) {
                return new OperationInfo
                    (
                        operations[i],
                        findBindingOperation(name),
                        ns2Pkg,
                        typeRepos,
                        typesMapper
                    );
            }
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

    public Iterator getSEIOperationDataLayers() {
            return new OperationIterator(operations);
    }

    class OperationIterator implements Iterator {
        protected l[] operations;
        protected int count;

        public OperationIterator(l[] operations) {
            this.operations = operations;
            this.count = 0;
        }

        public boolean hasNext() {
            if (count < operations.length)
                return true;
            return false;
        }

        /**
         * Each call pairs the next port type operation with its binding operation by name and
         * advances count. Calling past the end throws ArrayIndexOutOfBoundsException.
         */
        public Object next() {
            l operation = operations[count];
            g bindingOperation =
                findBindingOperation(operation.getName());
            OperationInfo retVal = 
                new OperationInfo
                          (
                            operation,
                            bindingOperation,
                            ns2Pkg,
                            typeRepos,
                            typesMapper
                          );
            count++;
            return retVal;
        }

        public void remove() { }
    }


}
