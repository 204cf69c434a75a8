package com.obnefen.eas.api.metamodel.a;

public class CMPFieldImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.CMPField {
}
