package com.obnefen.eas.api.service;

public interface r {
	public void addEndpointHandler(com.obnefen.eas.api.k.a a, com.obnefen.eas.api.k.b b);
	public com.obnefen.eas.api.k.a getOrCreateEndpoint(java.net.InetAddress inetAddress, int value);
	public com.obnefen.eas.api.k.a getOrCreateSSLEndpoint(java.net.InetAddress inetAddress, java.lang.Integer integer, java.lang.String name, java.lang.String name2, java.lang.String name3, java.lang.String name4, java.lang.String name5, java.lang.Boolean aBoolean, java.lang.Boolean aBoolean2, java.lang.Boolean aBoolean3, java.lang.Boolean aBoolean4);
	public void removeEndpointHandler(com.obnefen.eas.api.k.a a);
}
