/*
 * Declares soap:operation, which holds the soapAction and style attribute strings of one
 * operation.
 */
package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.b_2;

/**
 * The soap:operation extension element.
 */
public interface k extends b_2 {

	public void setSoapAction(String soapAction);

	public String getSoapAction();

	public void setStyle(String style);

	public String getStyle();
}
