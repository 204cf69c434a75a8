package com.obnefen.eas.api.metamodel.a;

public class SharedRenderParameterImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.SharedRenderParameter {
}
