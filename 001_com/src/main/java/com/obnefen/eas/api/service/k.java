package com.obnefen.eas.api.service;

/**
 * A message-driven bean's registration with the messaging service.
 */
public interface k {

	public void revokeRegistration();
}
