/*
 * Holds the data of one operation fault as a mutable bean: its Java type, its fault message QName,
 * and, for a fault carried in a header, a flag with the header fault message QName and part name.
 * That message QName and part name pair is what ExtendedOperationDataLayer.getHeaderFaultUse
 * takes.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

/**
 * Data of an operation fault, possibly carried as a header fault.
 */
public class FaultInfo {
	protected JavaType faultType;
	/**
	 * False by default, so a fault is not treated as a header fault until setHeaderFault(true) is
	 * called.
	 */
	protected boolean isHeaderFault = false;
	protected QName headerFaultMessageQName;
	protected String headerFaultPartName;
	protected QName faultMessageQName;
	
	public JavaType getFaultType() {
		return faultType;
	}
	
	public void setFaultType(JavaType faultType) {
		this.faultType = faultType;
	}
	
	public QName getHeaderFaultMessageQName() {
    	return this.headerFaultMessageQName;
    }
	
	public void setHeaderFaultMessageQName(QName headerMessageQName) {
    	this.headerFaultMessageQName = headerMessageQName;
    }
	
	public String getHeaderFaultPartName() {
		return this.headerFaultPartName;
	}
	
	public void setHeaderFaultPartName(String headerFaultPartName) {
		this.headerFaultPartName = headerFaultPartName;
	}	
	
	public boolean isFaultHeader() {
    	return this.isHeaderFault;
    }
	
	public void setHeaderFault(boolean isHeaderFault) {
    	this.isHeaderFault = isHeaderFault;
    }

	public QName getFaultMessageQName() {
		return this.faultMessageQName;
	}
	
	public void setFaultMessageQName(QName faultMessageQName) {
    	this.faultMessageQName = faultMessageQName;
    }
}
