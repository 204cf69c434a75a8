package com.obnefen.eas.api.cmp;

public interface PreparedCall {
	public void batchUpdate(com.obnefen.eas.api.cmp.BatchUpdateManager batchUpdateManager, java.lang.Object[] values, com.obnefen.eas.api.cmp.BatchResultHandler batchResultHandler);
	public PreparedCall.Result call(java.lang.Object[] values);
	public PreparedCall.Result call(java.lang.Object[] values, com.obnefen.eas.api.cmp.ResultConverter resultConverter);
}
