package com.obnefen.eas.api.metamodel;

public interface WindowState extends ModelElement {
}
