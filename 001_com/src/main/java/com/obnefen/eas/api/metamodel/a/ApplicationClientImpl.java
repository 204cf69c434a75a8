package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.WebServiceReference;

/**
 * Default implementation of ApplicationClient.
 */
public class ApplicationClientImpl extends J2EEModuleBase implements ApplicationClient {
	protected String archivePostfix;
	protected Class loginCallbackHandlerClass;
	protected Class mainClass;
	protected String webServiceReferences;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public void addWebServiceReference(WebServiceReference value) {
		addModelElement(value);
	}

	public String getArchivePostfix() {
		return archivePostfix;
	}

	public String getWebServiceReferences() {
		return webServiceReferences;
	}

	public void setLoginCallbackHandlerClass(Class value) {
		this.loginCallbackHandlerClass = value;
	}

	public void setMainClass(Class value) {
		this.mainClass = value;
	}
}
