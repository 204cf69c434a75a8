package com.obnefen.eas.api.container;

public interface ApplicationClientContainer {
	public void invokeApplicationClient(com.obnefen.eas.api.metamodel.ApplicationClient applicationClient, java.lang.String[] names);
	public void invokeClass(java.lang.Class aClass, java.lang.String[] names);
}
