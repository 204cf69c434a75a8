package com.obnefen.eas.api.b;

public interface q {
	public boolean copyTo(com.obnefen.eas.api.b.q q);
	public void createSubspace(java.lang.String name);
	public java.lang.Object get(java.lang.Object value);
	public com.obnefen.eas.api.b.q getSubspace(java.lang.String name);
	public void put(java.lang.Object value, java.lang.Object value2, long value3);
}
