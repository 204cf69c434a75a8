package com.obnefen.eas.api.metamodel;

public interface InboundResourceAdapter extends Namespace {
}
