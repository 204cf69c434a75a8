package com.obnefen.eas.api.cmp;

public interface PreparedCall {
	public void batchUpdate(com.obnefen.eas.api.cmp.BatchUpdateManager batchUpdateManager, java.lang.Object[] values, UpdateResultHandler updateResultHandler);
	public java.util.Iterator call(com.obnefen.eas.api.cmp.KeyValue keyValue);
	public java.lang.Object call(java.lang.Object[] values, com.obnefen.eas.api.cmp.ResultConverter resultConverter);
}
