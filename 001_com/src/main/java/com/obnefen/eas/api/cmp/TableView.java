package com.obnefen.eas.api.cmp;

public interface TableView {
	public com.obnefen.eas.api.cmp.PreparedCall prepareCount(com.obnefen.eas.api.cmp.TableKey tableKey, int[] values, boolean flag, java.lang.Object[] values2);
	public com.obnefen.eas.api.cmp.PreparedCall prepareCount(com.obnefen.eas.api.cmp.TableKey tableKey);
	public com.obnefen.eas.api.cmp.PreparedCall prepareDelete(com.obnefen.eas.api.cmp.TableKey tableKey, int[] values);
	public com.obnefen.eas.api.cmp.PreparedCall prepareInsert(int[] values);
	public com.obnefen.eas.api.cmp.PreparedCall prepareSelect(com.obnefen.eas.api.cmp.TableKey tableKey, int[] values);
	public com.obnefen.eas.api.cmp.PreparedCall prepareSelectUnique(int[] values, com.obnefen.eas.api.cmp.TableKey tableKey);
	public com.obnefen.eas.api.cmp.PreparedCall prepareSelectUnique(int[] values, com.obnefen.eas.api.cmp.TableKey tableKey, boolean flag);
	public com.obnefen.eas.api.cmp.PreparedCall prepareUpdate(int[] values, com.obnefen.eas.api.cmp.TableKey tableKey);
	public com.obnefen.eas.api.cmp.PreparedCall prepareUpdate(int[] values, com.obnefen.eas.api.cmp.TableKey tableKey, int[] values2);
}
