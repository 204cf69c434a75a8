package com.obnefen.eas.api.metamodel.a;

public interface d extends com.obnefen.eas.api.metamodel.ModelElement {
}
