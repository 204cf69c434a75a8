package com.obnefen.eas.api.metamodel.a;

public class TagValidatorImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.TagValidator {
}
