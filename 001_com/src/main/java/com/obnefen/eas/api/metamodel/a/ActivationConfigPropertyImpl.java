package com.obnefen.eas.api.metamodel.a;

public class ActivationConfigPropertyImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.ActivationConfigProperty {
}
