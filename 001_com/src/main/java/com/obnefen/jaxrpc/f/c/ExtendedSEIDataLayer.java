/*
 * Adds port-level getters to an SEI data layer and defines Combined, which merges a WSDL port
 * layer with a JAX-RPC port layer. Combined reads all four port values from the WSDL side. Its
 * operations are driven by the JAX-RPC side: each JAX-RPC operation is matched to the WSDL
 * operation named by its WSDL name, and the two are merged when a match is found.
 */
package com.obnefen.jaxrpc.f.c;

import java.util.Iterator;

/**
 * SEI data layer with the port's location, style, transport and name.
 */
public interface ExtendedSEIDataLayer extends SEIDataLayer {	
	public abstract String getLocation();
	public abstract String getStyle();
	public abstract String getTransport();
	public abstract String getPortName();	

	public static class Combined
	    extends CombinedSEIDataLayer
	    implements ExtendedSEIDataLayer
	{
	    protected WsdlPortSEIDataLayer extendedWSDLSEIDataLayer;
	    protected JaxrpcPortSEIDataLayer extendedJAXRPCSEIDataLayer;

	    public Combined(
	            WsdlPortSEIDataLayer extendedWSDLSEIDataLayer,
	            JaxrpcPortSEIDataLayer extendedJAXRPCSEIDataLayer
	            )
	    {
	        super(extendedWSDLSEIDataLayer, extendedJAXRPCSEIDataLayer);
	        this.extendedWSDLSEIDataLayer = extendedWSDLSEIDataLayer;
	        this.extendedJAXRPCSEIDataLayer = extendedJAXRPCSEIDataLayer;
	    }

	/**
	 * Each call returns a new iterator with its own position over the JAX-RPC operations, so
	 * operations that exist only in the WSDL are never produced here.
	 */
	public Iterator getSEIOperationDataLayers() {
	            return new OperationIterator();
	    }

	    /**
	     * An inner class so that it can read the enclosing layer's two fields.
	     */
	    class OperationIterator implements Iterator {
	            protected Iterator jaxrpcIterator;

	            public OperationIterator() {
	            jaxrpcIterator = extendedJAXRPCSEIDataLayer.getSEIOperationDataLayers();
	        }

	    public boolean hasNext() {
	        return jaxrpcIterator.hasNext();
	    }

	    public Object next() {
	        // The WSDL side is searched by the mapped operation's WSDL name. When the WSDL has no
	        // such operation, the JAX-RPC operation is returned alone.
	        JaxrpcBindingOperationInfo jaxrpcOperation = (JaxrpcBindingOperationInfo) jaxrpcIterator.next();
	        WSDLBindingOperationInfo wsdlOperation = (WSDLBindingOperationInfo)
	               extendedWSDLSEIDataLayer.getSEIOperationDataLayer(
	                        jaxrpcOperation.getWSDLName()
	                    );
	        if (wsdlOperation!=null)
	                    return new CombinedSEIOperationDataLayer
	                    (
	                        wsdlOperation,
	                        jaxrpcOperation
	                    );
	        else
	                return jaxrpcOperation;

	    }

	    public void remove() { }

	    }

	    public String getLocation() {
	        return extendedWSDLSEIDataLayer.getLocation();
	    }

	    public String getPortName() {
	        return extendedWSDLSEIDataLayer.getPortName();
	    }

	    public String getStyle() {
	        return extendedWSDLSEIDataLayer.getStyle();
	    }

	    public String getTransport() {
	        return extendedWSDLSEIDataLayer.getTransport();
	    }

	    /**
	     * Looks the name up on the JAX-RPC side first. Only when that misses is the WSDL side
	     * asked with the same name, so, unlike the iterator, this method can return a WSDL-only
	     * operation.
	     */
	    public OperationDataLayer getSEIOperationDataLayer(final String name) {
	        // Get jaxrpcOp for name
	        JaxrpcBindingOperationInfo jaxrpcOperation = (JaxrpcBindingOperationInfo) extendedJAXRPCSEIDataLayer.getSEIOperationDataLayer(name);
	        if (jaxrpcOperation != null) {
	            String wsdlName = jaxrpcOperation.getWSDLName();
	            WSDLBindingOperationInfo wsdlOperation =
	                (WSDLBindingOperationInfo) extendedWSDLSEIDataLayer.getSEIOperationDataLayer(wsdlName);
	            if (wsdlOperation != null) {
	                return new CombinedSEIOperationDataLayer(wsdlOperation, jaxrpcOperation);
	            }
	            return jaxrpcOperation;
	        }
	        return extendedWSDLSEIDataLayer.getSEIOperationDataLayer(name);
	    }
	}
}
