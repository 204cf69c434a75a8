package com.obnefen.eas.api.container;

import com.obnefen.kernlet.Kernlet;

/**
 * The client container kernlet of the client kernel.
 */
public interface ApplicationClientContainer extends ClientContainer, Kernlet {
}
