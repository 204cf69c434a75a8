/*
 * Describes a service endpoint interface from a JAX-RPC mapping. The constructor stores the port
 * type, binding and mapping, then init caches the method mappings and splits the interface's
 * qualified name into a simple name and a package. Operation data is built on demand, one
 * JaxrpcOperationInfo per method mapping, each paired with the port type operation and binding
 * operation found under the mapping's WSDL operation name. Both of those lookups return null
 * instead of failing when the port type or binding is null.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping;
import com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping;
import com.obnefen.jaxrpc.f.d.b;
import com.obnefen.jaxrpc.f.d.f;
import com.obnefen.jaxrpc.f.d.g;
import com.obnefen.jaxrpc.f.d.l;
import com.obnefen.jaxrpc.i.b.a_2;

import java.util.Iterator;

import javax.xml.namespace.QName;

public class JaxrpcSEIDataLayer
	implements SEIDataLayer
{
		
	protected ServiceEndpointInterfaceMapping seiMapping;
	protected String seiName;
	protected String seiPackage;
	protected ServiceEndpointMethodMapping[] serviceEndpointMethodMappings;
	protected com.obnefen.jaxrpc.e.TypeRegistry typeRepos;
	protected b portType;
	protected f binding;

	public JaxrpcSEIDataLayer(
		b portType,
		f binding,
		ServiceEndpointInterfaceMapping seiMapping,
		com.obnefen.jaxrpc.e.TypeRegistry typeRepos
		)
	{
		this.seiMapping = seiMapping;
		this.typeRepos = typeRepos;
		this.portType = portType;
		this.binding = binding;
		// init runs from the constructor, so an override in a subclass runs before that subclass's
		// own field initialisers and constructor body.
		init();
	}

	protected void init() {
	    this.serviceEndpointMethodMappings = seiMapping.getServiceEndpointMethodMappings();
	    String interfaceName = seiMapping.getServiceEndpointInterface();
	    // Splits at the last dot, so "com.acme.StockQuote" gives the name "StockQuote" and the
	    // package "com.acme". Without a dot, index is -1 and substring(0, -1) throws
	    // StringIndexOutOfBoundsException.
	    int index = interfaceName.lastIndexOf(".");
	    seiName = interfaceName.substring(index+1);
	    seiPackage = interfaceName.substring(0, index);
	}

	public String getSEIName() {
		return seiName;
	}

	public String getSEIPackage() {
		return seiPackage;
	}

	public QName getPortTypeQName() {
		return seiMapping.getWsdlPortType().asQName();
	}

    public void setInterface(a_2 interfaze) {
    }

    /**
     * Matches on the Java method name, not the WSDL operation name. The first match wins, and each
     * call builds a new object. Returns null when no mapping matches.
     */
    public OperationDataLayer getSEIOperationDataLayer(final String name) {
		for (int i = 0; i < serviceEndpointMethodMappings.length; i++) {
			if (serviceEndpointMethodMappings[i].getJavaMethodName().equals(name)) {
                String wsdlOperation = serviceEndpointMethodMappings[i].getWsdlOperation();
				return
                    new JaxrpcOperationInfo
                        (
                            findOperation(wsdlOperation),
                            findBindingOperation(wsdlOperation),
                            serviceEndpointMethodMappings[i],
                            typeRepos
                        );
			}
		}
		return null;
	}

	/**
	 * Returns null when there is no port type, so callers get a null operation rather than an
	 * exception.
	 */
	protected l findOperation(String operation) {
		if (portType != null) {
            return portType.findOperation(operation);
		}
        return null;
	}

	protected g findBindingOperation(String operation) {
		if (binding!=null) {
			return binding.findBindingOperation(operation);
		}
		return null;
	}

    public Iterator getSEIOperationDataLayers() {
        return new OperationIterator(serviceEndpointMethodMappings);
    }

    class OperationIterator implements Iterator {
        protected ServiceEndpointMethodMapping[] seiMethodMappings;
        protected int count;

        public OperationIterator(ServiceEndpointMethodMapping[] seiMethodMappings) {
            this.seiMethodMappings = seiMethodMappings;
            this.count = 0;
        }

        public boolean hasNext() {
            if (count < seiMethodMappings.length)
                return true;
            return false;
        }

        /**
         * Yields the mappings in array order; each call builds a new JaxrpcOperationInfo and
         * advances count. Calling past the end throws ArrayIndexOutOfBoundsException.
         */
        public Object next() {
            String wsdlOperation = serviceEndpointMethodMappings[count].getWsdlOperation();
            JaxrpcOperationInfo retVal = 
                new JaxrpcOperationInfo(
                           findOperation(wsdlOperation),
                           findBindingOperation(wsdlOperation),
                           seiMethodMappings[count],
                           typeRepos
                       );
            count++;
            return retVal;
        }

        public void remove() { }
    }

}
