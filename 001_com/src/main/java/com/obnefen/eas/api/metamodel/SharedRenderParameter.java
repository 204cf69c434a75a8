package com.obnefen.eas.api.metamodel;

public interface SharedRenderParameter extends com.obnefen.eas.api.metamodel.ModelElement {
}
