package com.obnefen.eas.api.metamodel.a;

public class FilterMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.FilterMapping {
}
