package com.obnefen.eas.api.f;

public interface a {
	public void beforeWriteResponseHeader();
	public void service(com.obnefen.eas.http.HttpRequest httpRequest, com.obnefen.eas.http.d d);
}
