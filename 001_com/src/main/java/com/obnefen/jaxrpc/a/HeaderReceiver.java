/*
 * Collects received headers by actor and name, and reports which header names are understood.
 */
package com.obnefen.jaxrpc.a;

import javax.xml.namespace.QName;

public interface HeaderReceiver {
	void addReceivedHeader(String actor, QName name, Object header);
	boolean isHeaderUnderstood(QName name);
}
