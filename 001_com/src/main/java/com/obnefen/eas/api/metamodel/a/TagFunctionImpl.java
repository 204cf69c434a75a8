package com.obnefen.eas.api.metamodel.a;

public class TagFunctionImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.TagFunction {
}
