package com.obnefen.eas.api.metamodel;

public interface SecurityPermission extends ModelElement {

	public void setSpec(String name);
}
