/*
 * Bean-managed entity component whose only own behaviour is visiting this element, then its
 * children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbBmpEntityComponent;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

public class EjbBmpEntityComponentImpl extends m implements EjbBmpEntityComponent {

    public void accept(MetaModelVisitor v) {
        v.visit(this);
        visitChildren(v);
    }
}
