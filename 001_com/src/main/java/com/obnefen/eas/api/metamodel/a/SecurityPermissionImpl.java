package com.obnefen.eas.api.metamodel.a;

public class SecurityPermissionImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.SecurityPermission {
}
