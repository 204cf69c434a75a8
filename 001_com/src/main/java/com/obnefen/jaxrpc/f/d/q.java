package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.b_2;

/**
 * The soap:address extension element of a port.
 */
public interface q extends b_2 {

	public void setLocation(String location);

	public String getLocation();
}
