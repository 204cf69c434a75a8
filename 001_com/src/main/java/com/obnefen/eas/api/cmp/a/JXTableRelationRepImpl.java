package com.obnefen.eas.api.cmp.a;

public class JXTableRelationRepImpl {
}
