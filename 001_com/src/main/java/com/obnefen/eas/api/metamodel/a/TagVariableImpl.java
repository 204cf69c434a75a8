package com.obnefen.eas.api.metamodel.a;

public class TagVariableImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.TagVariable {
}
