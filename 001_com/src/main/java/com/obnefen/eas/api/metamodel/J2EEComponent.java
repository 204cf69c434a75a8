package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.container.J2EEContainer;

/**
 * The j2ee component element of the deployment model.
 */
public interface J2EEComponent extends Namespace {

	public J2EEContainer getJ2EEContainer();

	public void setJ2EEContainer(J2EEContainer j2eeContainer);
}
