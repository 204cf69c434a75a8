package com.obnefen.eas.api.metamodel.a;

public class TagImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.Tag {
}
