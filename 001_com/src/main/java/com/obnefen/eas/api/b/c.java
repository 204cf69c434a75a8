package com.obnefen.eas.api.b;

public interface c {
	public static void extract(org.omg.CORBA.Any any) {
		
	}
	public static void insert(org.omg.CORBA.Any any, com.obnefen.eas.api.b.b b) {
		
	}
	public static com.obnefen.eas.api.b.b read(dk.allavan.corba.core.CdrInputStream cdrInputStream) {
		return null;
	}
}
