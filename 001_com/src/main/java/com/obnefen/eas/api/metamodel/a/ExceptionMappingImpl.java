package com.obnefen.eas.api.metamodel.a;

public class ExceptionMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.ExceptionMapping {
}
