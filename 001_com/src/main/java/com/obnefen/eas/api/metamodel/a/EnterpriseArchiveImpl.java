package com.obnefen.eas.api.metamodel.a;

public class EnterpriseArchiveImpl extends com.obnefen.eas.api.metamodel.a.J2EEModuleBase implements com.obnefen.eas.api.metamodel.EnterpriseArchive {
	protected java.lang.String archivePostfix;
	protected com.obnefen.eas.api.metamodel.EnterpriseArchive ejbJars;
	protected java.lang.String webApplications;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
	public com.obnefen.eas.api.metamodel.ApplicationClient[] getApplicationClients() {
		return (com.obnefen.eas.api.metamodel.ApplicationClient[]) selectModelElements(new com.obnefen.eas.api.metamodel.TypePredicate(com.obnefen.eas.api.metamodel.ApplicationClient.class), new com.obnefen.eas.api.metamodel.ApplicationClient[0]);
	}
	public java.lang.String getArchivePostfix() {
		return archivePostfix;
	}
	public com.obnefen.eas.api.metamodel.EnterpriseArchive getEjbJars() {
		return ejbJars;
	}
	public com.obnefen.eas.api.metamodel.J2EEModule[] getModules() {
		return (com.obnefen.eas.api.metamodel.J2EEModule[]) selectModelElements(new com.obnefen.eas.api.metamodel.TypePredicate(com.obnefen.eas.api.metamodel.J2EEModule.class), new com.obnefen.eas.api.metamodel.J2EEModule[0]);
	}
	public java.lang.String getWebApplications() {
		return webApplications;
	}
}
