package com.obnefen.eas.api.metamodel.a;

public class ParameterImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.Parameter {
}
