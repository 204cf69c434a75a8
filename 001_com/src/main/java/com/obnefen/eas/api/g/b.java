package com.obnefen.eas.api.g;

public class b {
	public b(com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject abstractJ2EEManagedObject, java.lang.String[] names) {
	}
}
