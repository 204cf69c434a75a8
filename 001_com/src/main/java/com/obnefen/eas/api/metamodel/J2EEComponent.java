package com.obnefen.eas.api.metamodel;

public interface J2EEComponent extends com.obnefen.eas.api.metamodel.Namespace {
	public com.obnefen.eas.api.container.J2EEContainer getJ2EEContainer();
}
