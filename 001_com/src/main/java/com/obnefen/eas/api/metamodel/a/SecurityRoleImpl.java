package com.obnefen.eas.api.metamodel.a;

public class SecurityRoleImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.SecurityRole {
}
