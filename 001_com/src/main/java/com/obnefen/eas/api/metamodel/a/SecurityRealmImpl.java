package com.obnefen.eas.api.metamodel.a;

public class SecurityRealmImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.SecurityRealm {
}
