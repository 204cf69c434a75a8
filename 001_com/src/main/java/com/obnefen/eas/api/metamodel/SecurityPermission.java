package com.obnefen.eas.api.metamodel;

public interface SecurityPermission extends com.obnefen.eas.api.metamodel.ModelElement {
	public void setSpec(java.lang.String name);
}
