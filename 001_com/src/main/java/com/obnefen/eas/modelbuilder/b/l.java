/*
 * Declares the one callback through which a visitor installs the top namespace.
 */
package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.metamodel.Namespace;

public interface l {

	public abstract void setTop(Namespace ns);
}
