package com.obnefen.eas.api.k;

/**
 * An endpoint accepting SSL connections.
 */
public interface c extends a {
}
