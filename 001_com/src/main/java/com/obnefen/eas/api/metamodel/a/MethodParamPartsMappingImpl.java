package com.obnefen.eas.api.metamodel.a;

public class MethodParamPartsMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.MethodParamPartsMapping {
}
