package com.obnefen.eas.api.metamodel.a;

public interface i extends com.obnefen.eas.api.metamodel.ModelElement {
}
