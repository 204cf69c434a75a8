package com.obnefen.eas.api.b;

public interface q {
	public boolean copyTo(com.obnefen.eas.api.b.q q);
	public void createSubspace(java.lang.String name);
	public java.lang.Object get(java.lang.String name);
	public com.obnefen.eas.api.b.q getSubspace(java.lang.String name);
	public void put(java.lang.String name, java.lang.Object value, long value2);
}
