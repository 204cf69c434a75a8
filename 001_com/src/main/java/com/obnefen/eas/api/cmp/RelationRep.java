package com.obnefen.eas.api.cmp;

public interface RelationRep {
}
