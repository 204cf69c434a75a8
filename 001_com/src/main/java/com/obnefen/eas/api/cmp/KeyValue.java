package com.obnefen.eas.api.cmp;

public class KeyValue {
	public boolean equals(com.obnefen.eas.api.cmp.KeyValue keyValue) {
		return false;
	}
	public java.lang.String getFieldValues() {
		return null;
	}
	public java.lang.Object getKey() {
		return null;
	}
	public java.lang.Object toPrimaryKey() {
		return null;
	}
}
