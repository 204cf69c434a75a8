package com.obnefen.eas.api.metamodel;

public interface PortletSecurityConstraint extends ModelElement, HasMultiLangDisplayName {

	public void setPortletComponents(PortletComponent[] portletComponents);

	public void setTransportGuarantee(String name);
}
