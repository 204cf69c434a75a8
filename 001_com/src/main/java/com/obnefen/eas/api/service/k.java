package com.obnefen.eas.api.service;

public interface k {
	public void revokeRegistration();
}
