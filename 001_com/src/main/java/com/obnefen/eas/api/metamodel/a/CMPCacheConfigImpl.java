/*
 * Stores a CMP cache's size and time-out as plain ints. Both are 0 until set, any int is stored as
 * given, and accept hands only this element to the visitor.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.CMPCacheConfig;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * Default implementation of CMPCacheConfig.
 */
public class CMPCacheConfigImpl extends a implements CMPCacheConfig {
	protected int size;
	protected int timeOut;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public int getSize() {
		return size;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
