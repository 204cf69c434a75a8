package com.obnefen.eas.api.metamodel.a;

public class SecurityConstraintImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.SecurityConstraint {
}
