package com.obnefen.eas.api.metamodel.a;

public class AuthenticationMechanismImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.AuthenticationMechanism {
}
