package com.obnefen.eas.api.metamodel.a;

public class CMPCacheConfigImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.CMPCacheConfig {
	protected int size;
	protected int timeOut;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public int getSize() {
		return size;
	}
	public int getTimeOut() {
		return timeOut;
	}
	public void setSize(int value) {
		this.size = value;
	}
	public void setTimeOut(int value) {
		this.timeOut = value;
	}
}
