package com.obnefen.eas.api.metamodel.a;

public class CMPCacheConfigImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.CMPCacheConfig {
}
