package com.obnefen.eas.api.f;

public interface a {
	public void beforeWriteResponseHeader();
	public void service(com.obnefen.eas.api.f.b b, com.obnefen.eas.api.f.c c);
}
