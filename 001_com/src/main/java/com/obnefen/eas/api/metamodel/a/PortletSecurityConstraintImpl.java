package com.obnefen.eas.api.metamodel.a;

public class PortletSecurityConstraintImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.PortletSecurityConstraint {
	protected com.obnefen.eas.api.metamodel.PortletComponent[] portletComponents;
	protected java.lang.String transportGuarantee;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public void setDisplayName(java.lang.String value1, java.lang.String value2) {
		/*TODO*/ 
	}
	public void setPortletComponents(com.obnefen.eas.api.metamodel.PortletComponent[] value) {
		this.portletComponents = value;
	}
	public void setTransportGuarantee(java.lang.String value) {
		this.transportGuarantee = value;
	}
}
