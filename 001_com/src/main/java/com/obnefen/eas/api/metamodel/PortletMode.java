package com.obnefen.eas.api.metamodel;

/**
 * The portlet mode element of the deployment model.
 */
public interface PortletMode extends ModelElement {
}
