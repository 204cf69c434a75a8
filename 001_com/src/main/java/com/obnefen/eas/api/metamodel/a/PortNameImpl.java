/*
 * Models a namespace-aware port name that a visitor sees before its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PortName;

public class PortNameImpl
	extends NamespaceAwareBase
	implements PortName
{

	public PortNameImpl ()
	{
	}

	public void accept (MetaModelVisitor v)
	{
		v.visit (this);
		visitChildren (v);
	}

}
