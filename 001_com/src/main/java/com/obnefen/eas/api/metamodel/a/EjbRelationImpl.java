package com.obnefen.eas.api.metamodel.a;

public class EjbRelationImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.EjbRelation {
}
