package com.obnefen.eas.api.service;

import java.net.InetAddress;

public interface r {

	public void addEndpointHandler(com.obnefen.eas.api.k.a a, com.obnefen.eas.api.k.b b);

	public com.obnefen.eas.api.k.a getOrCreateEndpoint(InetAddress inetAddress, int value);

	public com.obnefen.eas.api.k.a getOrCreateSSLEndpoint(InetAddress inetAddress, Integer integer, String name, String name2, String name3, String name4, String name5, Boolean aBoolean, Boolean aBoolean2, Boolean aBoolean3, Boolean aBoolean4);

	public void removeEndpointHandler(com.obnefen.eas.api.k.a endpointHandler);
}
