package com.obnefen.eas.api.metamodel.a;

public class EjbStatelessSessionComponentImpl extends com.obnefen.eas.api.metamodel.impl.StatelessSessionComponentBase implements com.obnefen.eas.api.metamodel.EjbStatelessSessionComponent {
}
