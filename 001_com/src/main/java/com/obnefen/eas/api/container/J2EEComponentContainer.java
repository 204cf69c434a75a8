package com.obnefen.eas.api.container;

import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.MetaModelFactoryCreateOperations;
import com.obnefen.kernlet.Kernlet;

/**
 * A kernlet of a system container that runs one kind of components (EJBs,
 * web applications, ...).
 */
public interface J2EEComponentContainer extends J2EEContainer, Kernlet {

	public void setContainerName(String containerName);

	/**
	 * Deploys the components of the jar this container runs.
	 */
	public void addEjbJar(EjbJar ejbJar);

	/**
	 * The create operations this container wants the given factory to use for
	 * the model elements it runs.
	 */
	public MetaModelFactoryCreateOperations getMetaModelFactoryCreateOperations(MetaModelFactory factory);
}
