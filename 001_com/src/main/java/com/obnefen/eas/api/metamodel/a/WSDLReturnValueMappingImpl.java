package com.obnefen.eas.api.metamodel.a;

public class WSDLReturnValueMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.WSDLReturnValueMapping {
}
