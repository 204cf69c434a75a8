package com.obnefen.eas.api.metamodel;

public interface PortletSecurityConstraint extends com.obnefen.eas.api.metamodel.ModelElement, com.obnefen.eas.api.metamodel.HasMultiLangDisplayName {
	public void setPortletComponents(com.obnefen.eas.api.metamodel.PortletComponent[] portletComponents);
	public void setTransportGuarantee(java.lang.String name);
}
