package com.obnefen.eas.api.metamodel.a;

public class TagAttributeImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.TagAttribute {
}
