package com.obnefen.eas.api.metamodel;

public class EmptyMetaModelVisitor {
	public void applyTo(com.obnefen.eas.api.metamodel.EjbJar ejbJar) {
		
	}
}
