package com.obnefen.eas.api.service;

public class e {
	public e(java.lang.String name) {
	}
}
