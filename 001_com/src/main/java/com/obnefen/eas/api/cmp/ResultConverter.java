package com.obnefen.eas.api.cmp;

public interface ResultConverter {
	public java.lang.Object convertResult(java.lang.Object[] values);
}
