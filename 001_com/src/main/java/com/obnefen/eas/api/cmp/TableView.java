package com.obnefen.eas.api.cmp;

public interface TableView {
	public java.lang.Object prepareCount(com.obnefen.eas.api.cmp.TableKey tableKey, int[] values, boolean flag, java.lang.Object[] values2);
	public int prepareCount(java.lang.Object value);
	public int prepareDelete(com.obnefen.eas.ejb.cmp.x.CombinedKey combinedKey, int[] values);
	public java.lang.Object prepareInsert(int[] values);
	public java.util.Iterator prepareSelect(com.obnefen.eas.api.cmp.TableKey tableKey, int[] values);
	public java.lang.Object prepareSelectUnique(int[] values, com.obnefen.eas.api.cmp.TableKey tableKey);
	public java.lang.Object prepareSelectUnique(int[] values, com.obnefen.eas.api.cmp.TableKey tableKey, boolean flag);
	public java.lang.Object prepareUpdate(int[] values, com.obnefen.eas.api.cmp.TableKey tableKey);
	public java.lang.Object prepareUpdate(int[] values, com.obnefen.eas.api.cmp.TableKey tableKey, int[] values2);
}
