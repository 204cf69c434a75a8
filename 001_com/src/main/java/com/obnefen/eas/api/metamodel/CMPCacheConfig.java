package com.obnefen.eas.api.metamodel;

public interface CMPCacheConfig extends ModelElement {

	public int getSize();

	public int getTimeOut();

	public void setSize(int value);

	public void setTimeOut(int value);
}
