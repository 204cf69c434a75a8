package com.obnefen.eas.api.metamodel;

/**
 * The portlet security constraint element of the deployment model.
 */
public interface PortletSecurityConstraint extends ModelElement, HasMultiLangDisplayName {

	public void setPortletComponents(PortletComponent[] value);

	public void setTransportGuarantee(String value);

	public PortletComponent[] getPortletComponents();

	public String getTransportGuarantee();
}
