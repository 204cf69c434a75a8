package com.obnefen.eas.api.service;

public class HandlerRegistrationException extends java.lang.Exception {
	public HandlerRegistrationException(java.lang.String name) {
	}
}
