package com.obnefen.jaxrpc.f.c;

import java.util.Iterator;

/**
 * Merges a WSDL port view with a JAX-RPC port view, driving iteration from the JAX-RPC mappings.
 */
public class ExtendedSEIDataLayer
    extends CombinedSEIDataLayer
    implements c
{
    protected WsdlPortSEIDataLayer extendedWSDLSEIDataLayer;
    protected JaxrpcPortSEIDataLayer extendedJAXRPCSEIDataLayer;

    public ExtendedSEIDataLayer(
            WsdlPortSEIDataLayer extendedWSDLSEIDataLayer,
            JaxrpcPortSEIDataLayer extendedJAXRPCSEIDataLayer
            )
    {
        super(extendedWSDLSEIDataLayer, extendedJAXRPCSEIDataLayer);
        this.extendedWSDLSEIDataLayer = extendedWSDLSEIDataLayer;
        this.extendedJAXRPCSEIDataLayer = extendedJAXRPCSEIDataLayer;
    }

public Iterator getSEIOperationDataLayers() {
            return new OperationIterator();
    }

    class OperationIterator implements Iterator {
            protected Iterator jaxrpcIterator;

            public OperationIterator() {
            jaxrpcIterator = extendedJAXRPCSEIDataLayer.getSEIOperationDataLayers();
        }

    /**
     * Only operations with a JAX-RPC method mapping are visited; WSDL-only operations are not.
     */
    public boolean hasNext() {
        return jaxrpcIterator.hasNext();
    }

    public Object next() {
        y jaxrpcOperation = (y) jaxrpcIterator.next();
        z wsdlOperation = (z)
               extendedWSDLSEIDataLayer.getSEIOperationDataLayer(
                        jaxrpcOperation.getWSDLName()
                    );
        if (wsdlOperation!=null)
                    return new A
                    (
                        wsdlOperation,
                        jaxrpcOperation
                    );
        else
                return jaxrpcOperation;

    }

    public void remove() { }

    }

    /**
     * Port details come only from the WSDL view, since the JAX-RPC view returns null for them.
     */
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

    public d getSEIOperationDataLayer(final String name) {
        // Get jaxrpcOp for name
        y jaxrpcOperation = (y) extendedJAXRPCSEIDataLayer.getSEIOperationDataLayer(name);
        if (jaxrpcOperation != null) {
            String wsdlName = jaxrpcOperation.getWSDLName();
            z wsdlOperation =
                (z) extendedWSDLSEIDataLayer.getSEIOperationDataLayer(wsdlName);
            if (wsdlOperation != null) {
                return new A(wsdlOperation, jaxrpcOperation);
            }
            return jaxrpcOperation;
        }
        // Names with no JAX-RPC mapping fall back to a WSDL lookup by that name.
        return extendedWSDLSEIDataLayer.getSEIOperationDataLayer(name);
    }
}
