package com.obnefen.eas.api.applicationrepository;

import java.io.Serializable;

/**
 * Where an application of the repository is deployed: a system container of a server.
 */
public interface DeploymentTarget extends Serializable {

	public String getServerName();

	public String getSystemName();
}
