package com.obnefen.eas.api.metamodel;

public class ModelDump {
	public java.lang.Object load() {
		return null;
	}
}
