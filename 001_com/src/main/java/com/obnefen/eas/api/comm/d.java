package com.obnefen.eas.api.comm;

public interface d {
	public byte[] toByteArray();
}
