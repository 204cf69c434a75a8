package com.obnefen.eas.api.metamodel;

public interface InboundResourceAdapter extends com.obnefen.eas.api.metamodel.Namespace {
}
