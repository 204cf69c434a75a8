package com.obnefen.eas.api.metamodel;

/**
 * The cmp cache config element of the deployment model.
 */
public interface CMPCacheConfig extends ModelElement {

	public int getSize();

	public int getTimeOut();

	public void setSize(int value);

	public void setTimeOut(int value);
}
