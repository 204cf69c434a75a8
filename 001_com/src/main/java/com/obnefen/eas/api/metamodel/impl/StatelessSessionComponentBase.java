package com.obnefen.eas.api.metamodel.impl;

public abstract class StatelessSessionComponentBase extends com.obnefen.eas.api.metamodel.a.p implements com.obnefen.eas.api.metamodel.EjbStatelessSessionComponent {
	public java.lang.String getName() {
		return null;
	}
}
