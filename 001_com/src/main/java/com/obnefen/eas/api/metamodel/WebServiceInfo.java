package com.obnefen.eas.api.metamodel;

public interface WebServiceInfo extends com.obnefen.eas.api.metamodel.ModelElement {
}
