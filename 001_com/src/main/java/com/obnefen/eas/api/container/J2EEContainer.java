package com.obnefen.eas.api.container;

import java.beans.beancontext.BeanContextServices;

/**
 * A container J2EE components are deployed in; components know the container
 * that runs them and reach its services through it.
 */
public interface J2EEContainer extends BeanContextServices {
}
