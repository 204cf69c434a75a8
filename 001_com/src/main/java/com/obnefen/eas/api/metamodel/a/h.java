package com.obnefen.eas.api.metamodel.a;

public interface h extends com.obnefen.eas.api.metamodel.ModelElement {
}
