/*
 * Implements the application client module, keeping its main class and login callback handler
 * class in fields. Web service references are passed to the inherited addModelElement. They are
 * read back through selectModelElements, using a TypePredicate on WebServiceReference and an empty
 * typed array. The archive postfix is fixed as ".jar".
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebServiceReference;

/**
 * Default implementation of ApplicationClient.
 */
public class ApplicationClientImpl extends J2EEModuleBase implements ApplicationClient {
	protected Class loginCallbackHandlerClass;
	protected Class mainClass;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		// The client itself is handed to the visitor before visitChildren is called.
		visitChildren(visitor);
	}

	public void addWebServiceReference(WebServiceReference webServiceReference) {
		addModelElement(webServiceReference);
	}

	public String getArchivePostfix() {
		return ".jar";
	}

	public WebServiceReference[] getWebServiceReferences() {
		return (WebServiceReference[]) selectModelElements(new TypePredicate(WebServiceReference.class), new WebServiceReference[0]);
	}

	public void setLoginCallbackHandlerClass(Class loginCallbackHandlerClass) {
		this.loginCallbackHandlerClass = loginCallbackHandlerClass;
	}

	public void setMainClass(Class mainClass) {
		this.mainClass = mainClass;
	}

	public Class getLoginCallbackHandlerClass() {
		return loginCallbackHandlerClass;
	}

	public Class getMainClass() {
		return mainClass;
	}
}
