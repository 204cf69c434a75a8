package com.obnefen.eas.api.metamodel.a;

public class XMLNamespaceImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.XMLNamespace {
}
