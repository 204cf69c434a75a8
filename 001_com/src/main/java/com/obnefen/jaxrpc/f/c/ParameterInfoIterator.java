/*
 * Walks a ParameterInfo array from front to back with a cursor that starts at 0, logging each
 * hasNext result and each returned name at debug level.
 */
package com.obnefen.jaxrpc.f.c;

import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Iterator over an array of parameter infos; removal is not supported and is ignored.
 */
public class ParameterInfoIterator implements Iterator {
	protected ParameterInfo[] paramInfo;
	protected int count;	

	private static final Category log = Category.getInstance(ParameterInfoIterator.class);
	
	public ParameterInfoIterator(ParameterInfo[] pi) {
		this.paramInfo = pi;
		this.count = 0;
	}
	
	public boolean hasNext() {
		boolean b = count < paramInfo.length;
		
		if(log.isDebugEnabled()) {
			log.debug("hasNext: " + b);	
		}
		
		return b;
	}
	
	public Object next() {
		// There is no bounds check here, so calling next once hasNext is false throws
		// ArrayIndexOutOfBoundsException.
		ParameterInfo paramInfo = this.paramInfo[count];
		this.count++;
		
		if(log.isDebugEnabled()) {
			log.debug("From iterator: " + paramInfo.getName());	
		}
		
		return paramInfo;
	}
	
	public void remove() {  }
}
