package com.obnefen.eas.api.metamodel.a;

public class EjbStatefulSessionComponentImpl extends com.obnefen.eas.api.metamodel.impl.StatefulSessionComponentBase implements com.obnefen.eas.api.metamodel.EjbStatefulSessionComponent {
}
