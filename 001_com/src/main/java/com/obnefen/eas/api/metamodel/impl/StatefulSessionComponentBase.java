package com.obnefen.eas.api.metamodel.impl;

public abstract class StatefulSessionComponentBase extends com.obnefen.eas.api.metamodel.a.p implements com.obnefen.eas.api.metamodel.EjbStatefulSessionComponent {
	public java.lang.String getName() {
		return null;
	}
}
