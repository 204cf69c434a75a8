/*
 * Combines a WSDL-derived view and a JAX-RPC-mapping-derived view of one service endpoint
 * interface behind SEIDataLayer. For the name, package and port type QName, the JAX-RPC layer's
 * answer wins, and the WSDL layer is asked only when that answer is null. A lookup by name asks
 * both layers and wraps a pair found in both into a MergedOperationInfo. Iteration is driven by
 * the WSDL layer's operations, so the iterator never yields an operation that only the JAX-RPC
 * layer knows, though a lookup by name can still return it.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.jaxrpc.i.b.a_2;

import java.util.Iterator;

import javax.xml.namespace.QName;

public class CombinedSEIDataLayer
	implements SEIDataLayer
{
	protected WsdlSEIDataLayer wsdlSEIDataLayer;
	protected JaxrpcSEIDataLayer jaxrpcSEIDataLayer;

	public CombinedSEIDataLayer(
		WsdlSEIDataLayer wsdlSEIDataLayer,
		JaxrpcSEIDataLayer jaxrpcSEIDataLayer
		)
	{
		this.wsdlSEIDataLayer = wsdlSEIDataLayer;
		this.jaxrpcSEIDataLayer = jaxrpcSEIDataLayer;
	}

	public String getSEIName() {
		String retVal = jaxrpcSEIDataLayer.getSEIName();
		if (retVal == null) {
			retVal = wsdlSEIDataLayer.getSEIName();
		}
		return retVal;
	}

	public String getSEIPackage() {
		String retVal = jaxrpcSEIDataLayer.getSEIPackage();
		if (retVal == null) {
			retVal = wsdlSEIDataLayer.getSEIPackage();
		}
		return retVal;
	}

	public QName getPortTypeQName() {
		QName retVal = jaxrpcSEIDataLayer.getPortTypeQName();
		if (retVal == null) {
			retVal = wsdlSEIDataLayer.getPortTypeQName();
		}
		return retVal;
	}

    /**
     * Both layers receive the interface; JaxrpcSEIDataLayer ignores it, while WsdlSEIDataLayer
     * attaches it to its port type.
     */
    public void setInterface(a_2 interfaze) {
        jaxrpcSEIDataLayer.setInterface(interfaze);
        wsdlSEIDataLayer.setInterface(interfaze);
    }


    /**
     * The same name goes to both layers, but WsdlSEIDataLayer matches WSDL operation names and
     * JaxrpcSEIDataLayer matches Java method names, so with those classes a merge needs the two
     * names to coincide. The casts throw ClassCastException if a layer returns another
     * OperationDataLayer type.
     */
    public OperationDataLayer getSEIOperationDataLayer(final String name) {
        OperationInfo wsdlOp =
            (OperationInfo) wsdlSEIDataLayer.getSEIOperationDataLayer(name);
        JaxrpcOperationInfo jaxrpcOp =
            (JaxrpcOperationInfo) jaxrpcSEIDataLayer.getSEIOperationDataLayer(name);
        if ((wsdlOp != null) && (jaxrpcOp != null)) {
            return new MergedOperationInfo(wsdlOp, jaxrpcOp);
        } else if ((wsdlOp != null) && (jaxrpcOp == null)) {
            return wsdlOp;
        } else if ( (wsdlOp == null) && (jaxrpcOp != null) ) {
            return jaxrpcOp;
        }
        return null;
    }


    public Iterator getSEIOperationDataLayers() {
        return new OperationIterator(wsdlSEIDataLayer, jaxrpcSEIDataLayer);
    }

    class OperationIterator implements Iterator {
        protected WsdlSEIDataLayer wsdlSEIDataLayer;
        protected JaxrpcSEIDataLayer jaxrpcSEIDataLayer;

        protected Iterator wsdlIterator;

        public OperationIterator
        (
                WsdlSEIDataLayer wsdlSEIDataLayer,
                JaxrpcSEIDataLayer jaxrpcSEIDataLayer
        ) {
            this.wsdlSEIDataLayer = wsdlSEIDataLayer;
            this.jaxrpcSEIDataLayer = jaxrpcSEIDataLayer;
            this.wsdlIterator = wsdlSEIDataLayer.getSEIOperationDataLayers();
        }

        public boolean hasNext() {
            return wsdlIterator.hasNext();
        }

        /**
         * Pairs each WSDL operation with the JAX-RPC entry found under the operation's name;
         * without such an entry the bare WSDL operation is returned.
         */
        public Object next() {
            OperationInfo wsdlOp = (OperationInfo) wsdlIterator.next();
            JaxrpcOperationInfo jaxrpcOp =
                (JaxrpcOperationInfo) jaxrpcSEIDataLayer.getSEIOperationDataLayer(wsdlOp.getName());
            if (jaxrpcOp != null) {
                return new MergedOperationInfo(wsdlOp, jaxrpcOp);
            } else {
                return wsdlOp;
            }
        }

        public void remove() { }
    }

}
