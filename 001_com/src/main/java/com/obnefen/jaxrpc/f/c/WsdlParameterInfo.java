package com.obnefen.jaxrpc.f.c;

/**
 * Parameter info that keeps a reference to its WSDL message part.
 */
public class WsdlParameterInfo extends BaseParameterInfo {
	protected com.obnefen.jaxrpc.f.d.o wsdlPart;
	
	public WsdlParameterInfo(com.obnefen.jaxrpc.f.d.o wsdlPart) {
		this.wsdlPart = wsdlPart;
	}
	
	/**
	 * wsdlPart stays null until setWsdlPart is called.
	 */
	public WsdlParameterInfo() {
	}
	
	public void setWsdlPart(com.obnefen.jaxrpc.f.d.o part) {
		this.wsdlPart = part;
	}
	
	public com.obnefen.jaxrpc.f.d.o getWsdlPart() {
        return this.wsdlPart;
    }
}
