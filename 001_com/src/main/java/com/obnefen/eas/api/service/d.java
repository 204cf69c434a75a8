package com.obnefen.eas.api.service;

public interface d {
	public java.lang.Object getMessage();
}
