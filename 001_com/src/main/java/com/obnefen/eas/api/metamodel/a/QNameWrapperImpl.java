package com.obnefen.eas.api.metamodel.a;

public class QNameWrapperImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.QNameWrapper {
}
