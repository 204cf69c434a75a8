package com.obnefen.eas.api.metamodel.a;

public interface e extends com.obnefen.eas.api.metamodel.ModelElement {
}
