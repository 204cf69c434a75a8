package com.obnefen.eas.api.metamodel.a;

public class AuthConstraintImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.AuthConstraint {
}
