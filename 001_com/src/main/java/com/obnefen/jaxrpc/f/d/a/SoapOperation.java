package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.a_2;

/**
 * The soap:operation element. A null style means the binding's style applies.
 */
public class SoapOperation extends a_2 implements com.obnefen.jaxrpc.f.d.k {

	protected String soapAction;

	protected String style;

	public SoapOperation() {
	}

	public void setSoapAction(String soapAction) {
		this.soapAction = soapAction;
	}

	public String getSoapAction() {
		return soapAction;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle() {
		return style;
	}
}
