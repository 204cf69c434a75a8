package com.obnefen.eas.api.container;

import com.obnefen.kernlet.Kernlet;

/**
 * A container running in the server, as a kernlet under the kernel.
 */
public interface ServerSideContainer extends Kernlet {

	public void setContainerName(String containerName);

	public String getContainerName();
}
