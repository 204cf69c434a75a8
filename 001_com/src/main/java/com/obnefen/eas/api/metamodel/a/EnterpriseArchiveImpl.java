/*
 * An archive element. Its client, EJB, web and general modules are not kept in fields but selected
 * from its children by type, one getter per kind. The name suffix is a fixed constant.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;

/**
 * Default implementation of EnterpriseArchive.
 */
public class EnterpriseArchiveImpl extends J2EEModuleBase implements EnterpriseArchive {

	/**
	 * The visitor sees the archive before any module beneath it.
	 */
	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public ApplicationClient[] getApplicationClients() {
		return (ApplicationClient[]) selectModelElements(new TypePredicate(ApplicationClient.class), new ApplicationClient[0]);
	}

	/**
	 * Includes the leading dot and depends on no state.
	 */
	public String getArchivePostfix() {
		return ".ear";
	}

	public EjbJar[] getEjbJars() {
		return (EjbJar[]) selectModelElements(new TypePredicate(EjbJar.class), new EjbJar[0]);
	}

	/**
	 * Matches the general module type rather than one specific kind.
	 */
	public J2EEModule[] getModules() {
		return (J2EEModule[]) selectModelElements(new TypePredicate(J2EEModule.class), new J2EEModule[0]);
	}

	public WebApplication[] getWebApplications() {
		return (WebApplication[]) selectModelElements(new TypePredicate(WebApplication.class), new WebApplication[0]);
	}
}
