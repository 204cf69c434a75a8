package com.obnefen.eas.api.service;

public interface HTTPService {
	public void addHTTPHandler(java.lang.String name, java.lang.String name2, com.obnefen.eas.api.f.a a);
	public com.obnefen.eas.api.k.a[] getEndpoints(java.lang.String name);
	public com.obnefen.eas.api.f.a getHTTPHandler(java.lang.String name, java.lang.String name2);
	public void removeHTTPHandler(java.lang.String name, java.lang.String name2);
}
