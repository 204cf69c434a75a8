package com.obnefen.eas.api.b;

public interface q {

	public boolean copyTo(q q);

	public void createSubspace(String name);

	public Object get(Object value);

	public q getSubspace(String name);

	public void put(Object value, Object value2, long value3);
}
