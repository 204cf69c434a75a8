/*
 * Presents one operation seen through both a WSDL binding operation and its JAX-RPC mapping,
 * handing both to MergedOperationInfo and adding the ExtendedOperationDataLayer getters. The input
 * and output use, the SOAP action, and the header and header fault uses are read from the WSDL
 * side only.
 */
package com.obnefen.jaxrpc.f.c;

import javax.xml.namespace.QName;

/**
 * Operation data layer combining the WSDL and the JAX-RPC mapping data.
 * The JAX-RPC input and output QNames take precedence over the WSDL ones.
 */
public class CombinedSEIOperationDataLayer extends MergedOperationInfo
  implements ExtendedOperationDataLayer
{
	/**
	 * Typed references to both sources, kept so that the binding-specific getters below can
	 * delegate to them.
	 */
	protected JaxrpcBindingOperationInfo extendedJAXRPCSEIOperationDataLayer;
	protected WSDLBindingOperationInfo extendedWSDLSEIOperationDataLayer;
	
	
	public CombinedSEIOperationDataLayer(WSDLBindingOperationInfo seiOpData, JaxrpcBindingOperationInfo jaxrpcSEIOpData) {
		super(seiOpData, jaxrpcSEIOpData);
		
		this.extendedWSDLSEIOperationDataLayer = seiOpData;
		this.extendedJAXRPCSEIOperationDataLayer = jaxrpcSEIOpData;
	}
	
	/** {@inheritDoc} */
	public String getInputUse() {
		return extendedWSDLSEIOperationDataLayer.getInputUse();
	}
	
	/** {@inheritDoc} */
	public String getOutputUse() {
		return extendedWSDLSEIOperationDataLayer.getOutputUse();
	}
	
	/** {@inheritDoc} */
	public String getSOAPAction() {
		return extendedWSDLSEIOperationDataLayer.getSOAPAction(); 
	}	
	
	/** {@inheritDoc} */
	public String getHeaderUse(QName headerMessage, String headerPart) {
		return extendedWSDLSEIOperationDataLayer.getHeaderUse(headerMessage, headerPart);
	}
	
	/** {@inheritDoc} */
	public String getHeaderFaultUse(QName faultMessage, String headerFaultPart) {
		return extendedWSDLSEIOperationDataLayer.getHeaderFaultUse(faultMessage, headerFaultPart);
	}
	
	/** {@inheritDoc} */
	public QName getInputQName() {
		QName q = extendedJAXRPCSEIOperationDataLayer.getInputQName();
		// Null means the mapping names no input QName. For example, if the mapping gives null and
		// the WSDL gives {urn:x}Req, then {urn:x}Req is returned; if both give null, null is
		// returned.
		if(q == null) {
			q = extendedWSDLSEIOperationDataLayer.getInputQName();
		}
		return q;
	}
	
	/** {@inheritDoc} */
	public QName getOutputQName() {
		QName q = extendedJAXRPCSEIOperationDataLayer.getOutputQName();
		if(q == null) {
			q = extendedWSDLSEIOperationDataLayer.getOutputQName();
		}
		return q;
	}
}
