package com.obnefen.eas.api.metamodel;

/**
 * The ejb bmp entity component element of the deployment model.
 */
public interface EjbBmpEntityComponent extends EjbEntityComponent {
}
