package com.obnefen.eas.api.cmp.a;

public class a {
	public java.lang.Object getRelation() {
		return null;
	}
	public java.lang.Object getTableKey() {
		return null;
	}
}
