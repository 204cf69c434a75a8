package com.obnefen.eas.api.container;

/**
 * A container J2EE components are deployed in; components know the container
 * that runs them.
 */
public interface J2EEContainer {
}
