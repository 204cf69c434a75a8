package com.obnefen.eas.api.metamodel;

public interface UserAttribute extends ModelElement {
}
