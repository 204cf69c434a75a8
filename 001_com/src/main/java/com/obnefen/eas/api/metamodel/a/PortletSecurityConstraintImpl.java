package com.obnefen.eas.api.metamodel.a;

public class PortletSecurityConstraintImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.PortletSecurityConstraint {
}
