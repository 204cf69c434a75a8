package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.impl.StatefulSessionComponentBase;

/**
 * Default implementation of EjbStatefulSessionComponent, as the model builders
 * create it; the base class holds all its state.
 */
public class EjbStatefulSessionComponentImpl extends StatefulSessionComponentBase {
}
