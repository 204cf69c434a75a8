package com.obnefen.eas.api.metamodel.a;

public class SharedSessionAttributeImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.SharedSessionAttribute {
}
