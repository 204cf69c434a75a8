/*
 * Describes a web service whose port components are its children. They are added with
 * addPortComponent and found again by type. The element also holds a WSDL publish location.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebService;

public class WebServiceImpl extends u implements WebService {
    protected String wsdlPublishLocation;

    static Class portComponentClass;

    public void accept(MetaModelVisitor v) {
        v.visit(this);
        visitChildren(v);
    }

    public void addPortComponent(PortComponent portComponent) {
        addModelElement(portComponent);
    }

    /**
     * Filters the children by the PortComponent type on every call.
     */
    public PortComponent[] getPortComponents() {
        Class klas = portComponentClass;
        if (klas == null) {
            try {
                klas = Class.forName("com.obnefen.eas.api.metamodel.PortComponent");
            } catch (ClassNotFoundException ex) {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            portComponentClass = klas;
        }

        return (PortComponent[]) selectModelElements(new TypePredicate(klas), new PortComponent[0]);
    }

    public String getWsdlPublishLocation() {
        // Only values containing '$' go through the inherited resolveSystemProperty, called with
        // the raw value and 0 on every read. The field keeps the unresolved text, and null is
        // returned as null.
        if (wsdlPublishLocation != null && wsdlPublishLocation.indexOf('$') != -1) {
            return resolveSystemProperty(wsdlPublishLocation, 0);
        } else {
            return wsdlPublishLocation;
        }
    }

    public void setWsdlPublishLocation(String wsdlPublishLocation) {
        this.wsdlPublishLocation = wsdlPublishLocation;
    }
}
