package com.obnefen.eas.api.metamodel.a;

public interface f extends com.obnefen.eas.api.metamodel.ModelElement {
}
