package com.obnefen.eas.web.b;

import com.obnefen.eas.util.AbstractEASKernlet;

/**
 * Base of the web container kernlets. It gives them the server's services through
 * AbstractEASKernlet and keeps the name the system container gives its web container.
 */
public abstract class AbstractWebContainer extends AbstractEASKernlet {

	protected String containerName;

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public String getContainerName() {
		return containerName;
	}
}
