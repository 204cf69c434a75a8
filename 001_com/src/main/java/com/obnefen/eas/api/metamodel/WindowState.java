package com.obnefen.eas.api.metamodel;

public interface WindowState extends com.obnefen.eas.api.metamodel.ModelElement {
}
