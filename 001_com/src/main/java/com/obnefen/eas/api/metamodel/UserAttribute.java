package com.obnefen.eas.api.metamodel;

public interface UserAttribute extends com.obnefen.eas.api.metamodel.ModelElement {
}
