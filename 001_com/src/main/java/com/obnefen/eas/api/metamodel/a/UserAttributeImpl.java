package com.obnefen.eas.api.metamodel.a;

public class UserAttributeImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.UserAttribute {
}
