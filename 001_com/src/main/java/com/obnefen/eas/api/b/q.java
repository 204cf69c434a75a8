package com.obnefen.eas.api.b;

public interface q {

	public boolean copyTo(q space);

	public void createSubspace(String name);

	public Object get(Object key);

	public q getSubspace(String name);

	public void put(Object key, Object value, long ttl);
}
