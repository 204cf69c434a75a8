package com.obnefen.eas.api.b;

public interface a {
	public static void read(dk.allavan.corba.core.CdrInputStream cdrInputStream) {
		
	}
}
