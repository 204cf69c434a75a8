package com.obnefen.eas.api.metamodel.a;

public interface c extends com.obnefen.eas.api.metamodel.ModelElement {
}
