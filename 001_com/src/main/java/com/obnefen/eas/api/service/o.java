package com.obnefen.eas.api.service;

public class o {
	public o(java.lang.String name) {
	}
}
