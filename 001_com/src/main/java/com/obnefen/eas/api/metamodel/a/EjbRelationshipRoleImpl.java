package com.obnefen.eas.api.metamodel.a;

public class EjbRelationshipRoleImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.EjbRelationshipRole {
}
