package com.obnefen.eas.api.service;

import java.net.InetAddress;

/**
 * Hands out the TCP endpoints of the server and attaches handlers to them.
 */
public interface r {

	public void addEndpointHandler(com.obnefen.eas.api.k.a endpoint, com.obnefen.eas.api.k.b handler) throws e;

	public com.obnefen.eas.api.k.a getOrCreateEndpoint(InetAddress localAddress, int port);

	public com.obnefen.eas.api.k.a getOrCreateSSLEndpoint(InetAddress localAddress, Integer port, String protocol, String keyStoreManagerType, String encryptionAlgorithm, String keyStoreMOName, String trustStoreMOName, Boolean requireConfidentiality, Boolean requireIntegrity, Boolean requireTrustInServer, Boolean requireTrustInClient) throws Exception;

	public void removeEndpointHandler(com.obnefen.eas.api.k.a endpoint);
}
