package com.obnefen.eas.api.metamodel;

public interface CMPCacheConfig extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.Object getSize();
	public long getTimeOut();
	public void setSize(int value);
	public void setTimeOut(int value);
}
