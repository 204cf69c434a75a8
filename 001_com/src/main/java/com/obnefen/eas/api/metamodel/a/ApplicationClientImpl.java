package com.obnefen.eas.api.metamodel.a;

public class ApplicationClientImpl extends com.obnefen.eas.api.metamodel.a.J2EEModuleBase implements com.obnefen.eas.api.metamodel.ApplicationClient {
	protected java.lang.String archivePostfix;
	protected java.lang.Class loginCallbackHandlerClass;
	protected java.lang.Class mainClass;
	protected java.lang.String webServiceReferences;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
	public void addWebServiceReference(com.obnefen.eas.api.metamodel.WebServiceReference value) {
		addModelElement(value);
	}
	public java.lang.String getArchivePostfix() {
		return archivePostfix;
	}
	public java.lang.String getWebServiceReferences() {
		return webServiceReferences;
	}
	public void setLoginCallbackHandlerClass(java.lang.Class value) {
		this.loginCallbackHandlerClass = value;
	}
	public void setMainClass(java.lang.Class value) {
		this.mainClass = value;
	}
}
