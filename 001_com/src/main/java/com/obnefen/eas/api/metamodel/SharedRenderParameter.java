package com.obnefen.eas.api.metamodel;

public interface SharedRenderParameter extends ModelElement {
}
