package com.obnefen.eas.api.cmp;

public interface ResultConverter {

	public Object convertResult(Object[] values);
}
