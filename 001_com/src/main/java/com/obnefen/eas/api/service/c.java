package com.obnefen.eas.api.service;

public interface c {
	public boolean authenticate(java.lang.String name, java.lang.String name2, java.lang.String name3);
}
