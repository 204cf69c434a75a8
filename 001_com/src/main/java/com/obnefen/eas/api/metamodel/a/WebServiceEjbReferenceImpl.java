/*
 * Reference that names an EJB link; accept visits only this element and does not walk children,
 * unlike the elements that call visitChildren.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.WebServiceEjbReference;

public class WebServiceEjbReferenceImpl extends J2EEComponentReferenceBase implements WebServiceEjbReference {
    protected String ejbLinkName;

    public void setEjbLinkName(String ejbLinkName) {
        this.ejbLinkName = ejbLinkName;
    }

    public String getEjbLinkName() {
        return ejbLinkName;
    }

    public void accept(MetaModelVisitor v) {
        v.visit(this);
    }
}
