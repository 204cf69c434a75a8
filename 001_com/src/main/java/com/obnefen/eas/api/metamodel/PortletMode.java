package com.obnefen.eas.api.metamodel;

public interface PortletMode extends com.obnefen.eas.api.metamodel.ModelElement {
}
