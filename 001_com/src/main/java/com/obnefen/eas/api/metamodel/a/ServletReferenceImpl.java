package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.ServletReference;

public class ServletReferenceImpl extends J2EEComponentReferenceBase implements ServletReference {
    protected String servletName;

    /**
     * The visitor sees only this reference. Nothing is passed to visitChildren, so any children
     * are not visited.
     */
    public void accept(MetaModelVisitor v) {
        v.visit(this);
    }

    /**
       * Sets the name of the servlet to which this reference is 
       * bound.
       * 				
       * @param servletName The name of the servlet
       */

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    /**
       * Gets the name of the servlet to which this reference is 
       * bound.
       * 
       */

    public String getServletName() {
        return servletName;
    }
}
