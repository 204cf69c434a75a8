package com.obnefen.eas.api.metamodel;

public interface J2EEComponentReference extends ModelElement {
}
