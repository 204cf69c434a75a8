package com.obnefen.eas.api.b;

public class s {
	public s(com.obnefen.eas.api.b.b b) {
	}
}
