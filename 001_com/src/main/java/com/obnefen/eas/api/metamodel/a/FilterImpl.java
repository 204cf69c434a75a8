package com.obnefen.eas.api.metamodel.a;

public class FilterImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.Filter {
}
