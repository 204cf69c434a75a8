/*
 * Holds a single SOAP role string as a model element; accept visits this element first, then its
 * children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.SOAPRole;

public class SOAPRoleImpl extends NamespaceAwareBase implements SOAPRole {
    protected String role;

    public void accept(MetaModelVisitor v) {
        v.visit(this);
        visitChildren(v);
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }
}
