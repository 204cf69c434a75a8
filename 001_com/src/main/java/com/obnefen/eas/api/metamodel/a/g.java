package com.obnefen.eas.api.metamodel.a;

public interface g extends com.obnefen.eas.api.metamodel.ModelElement {
}
