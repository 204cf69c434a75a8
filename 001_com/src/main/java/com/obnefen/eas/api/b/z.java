package com.obnefen.eas.api.b;

public interface z {
	public dk.allavan.corba.core.ClientAndProfile selectProfile(java.lang.String name, dk.allavan.corba.core.ClientAndProfile[] clientAndProfiles, com.obnefen.eas.api.b.t t);
}
