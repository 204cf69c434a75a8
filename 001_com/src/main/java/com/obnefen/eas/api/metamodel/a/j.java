package com.obnefen.eas.api.metamodel.a;

public interface j extends com.obnefen.eas.api.metamodel.ModelElement {
}
