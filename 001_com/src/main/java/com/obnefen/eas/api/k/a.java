package com.obnefen.eas.api.k;

public interface a {
	public int getBacklog();
	public com.obnefen.eas.api.k.b getHandler();
	public int getPort();
	public boolean isSecure();
	public void setBacklog(int value);
	public void setHandler(com.obnefen.eas.api.k.b b);
}
