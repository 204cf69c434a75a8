package com.obnefen.eas.api.cmp;

public interface BatchResultHandler {

	public void handleResult(int value);
}
