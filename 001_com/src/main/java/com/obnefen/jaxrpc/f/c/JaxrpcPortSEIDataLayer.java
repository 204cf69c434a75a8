/*
 * Variant of JaxrpcSEIDataLayer that builds JaxrpcBindingOperationInfo objects instead of
 * JaxrpcOperationInfo, both when iterating the method mappings and when looking one up by Java
 * method name. Each object pairs a mapping with the port type operation and binding operation
 * found under its WSDL operation name. The port-level queries for location, port name, style and
 * transport all return null, because it holds no port. Its portType and binding fields hide the
 * superclass ones but receive the same values.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping;
import com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping;
import com.obnefen.jaxrpc.f.d.b;
import com.obnefen.jaxrpc.f.d.f;

import java.util.Iterator;

public class JaxrpcPortSEIDataLayer
	extends JaxrpcSEIDataLayer
	implements ExtendedSEIDataLayer
{
	protected b portType;
	protected f binding;

	public JaxrpcPortSEIDataLayer(
		b portType,
		f binding,
		ServiceEndpointInterfaceMapping seiMapping,
		com.obnefen.jaxrpc.e.TypeRegistry typeRepos
		)
	{
		super(portType, binding, seiMapping, typeRepos);
		this.portType = portType;
		this.binding = binding;
	}

    public Iterator getSEIOperationDataLayers() {
        // Iterates the mapping array that the superclass's init cached from the interface mapping.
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
         * The WSDL operation name is read from the outer class's mappings array, while the mapping
         * passed on comes from this iterator's array; both refer to the array handed over at
         * construction. Calling past the end throws ArrayIndexOutOfBoundsException.
         */
        public Object next() {
            String wsdlOperation = serviceEndpointMethodMappings[count].getWsdlOperation();
            JaxrpcBindingOperationInfo retVal = 
                new JaxrpcBindingOperationInfo(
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


	public String getLocation() {
		return null;
	}

	public String getPortName() {
		return null;
	}

	public String getStyle() {
		return null;
	}

	public String getTransport() {
		return null;
	}

    /**
     * The first mapping whose Java method name equals name wins. The port type and the binding are
     * then searched by that mapping's WSDL operation name, and either result may be null. Returns
     * null when no mapping matches.
     */
    public OperationDataLayer getSEIOperationDataLayer(final String name) {
        for (int i = 0; i < serviceEndpointMethodMappings.length; i++) {
            if (serviceEndpointMethodMappings[i].getJavaMethodName().equals(name)) {
                String wsdlOperation = serviceEndpointMethodMappings[i].getWsdlOperation();
                return new JaxrpcBindingOperationInfo(
                    findOperation(wsdlOperation),
                    findBindingOperation(wsdlOperation),
                    serviceEndpointMethodMappings[i],
                    typeRepos
                );
            }
        }
        return null;
    }

}
