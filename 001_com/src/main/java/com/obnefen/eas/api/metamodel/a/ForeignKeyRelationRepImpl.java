package com.obnefen.eas.api.metamodel.a;

public class ForeignKeyRelationRepImpl {
}
