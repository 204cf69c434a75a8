package com.obnefen.eas.api.metamodel;

public interface PortletMode extends ModelElement {
}
