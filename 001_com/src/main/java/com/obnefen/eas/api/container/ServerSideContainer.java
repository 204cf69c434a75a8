package com.obnefen.eas.api.container;

public interface ServerSideContainer {
	public void destroy();
	public com.obnefen.util.dir.DirHandle[] getContainerName();
	public java.lang.String getName();
	public boolean getState();
	public void init();
	public void setContainerName(java.lang.String name);
	public void start();
	public void stop();
}
