package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.impl.StatelessSessionComponentBase;

/**
 * Default implementation of EjbStatelessSessionComponent, as the model builders
 * create it; the base class holds all its state.
 */
public class EjbStatelessSessionComponentImpl extends StatelessSessionComponentBase {
}
