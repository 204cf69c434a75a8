package com.obnefen.eas.api.cmp.a;

public class b {
	public java.lang.Object getJunctionTable() {
		return null;
	}
	public java.lang.Object getRelation() {
		return null;
	}
	public java.lang.Object getTableKeys() {
		return null;
	}
}
