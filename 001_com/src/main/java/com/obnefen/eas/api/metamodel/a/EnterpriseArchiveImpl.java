package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.TypePredicate;

/**
 * Default implementation of EnterpriseArchive.
 */
public class EnterpriseArchiveImpl extends J2EEModuleBase implements EnterpriseArchive {
	protected String archivePostfix;
	protected EnterpriseArchive ejbJars;
	protected String webApplications;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public ApplicationClient[] getApplicationClients() {
		return (ApplicationClient[]) selectModelElements(new TypePredicate(ApplicationClient.class), new ApplicationClient[0]);
	}

	public String getArchivePostfix() {
		return archivePostfix;
	}

	public EnterpriseArchive getEjbJars() {
		return ejbJars;
	}

	public J2EEModule[] getModules() {
		return (J2EEModule[]) selectModelElements(new TypePredicate(J2EEModule.class), new J2EEModule[0]);
	}

	public String getWebApplications() {
		return webApplications;
	}
}
