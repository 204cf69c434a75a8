/*
 * Builds the web services part of a J2EE module's model from its webservices.xml descriptor, and
 * then builds each service's JAX-RPC mapping. The constructor registers a visit-method object
 * bound to the parent module. preBuild gives that object fresh port and handler verifiers.
 * postBuild logs what the verifiers collected, then runs a JAXRPCMappingFileModelBuilder over the
 * same directory for each gathered web service and attaches the result.
 */
package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.modelbuilder.a.HandlerVerifier;
import com.obnefen.eas.modelbuilder.a.p;
import com.obnefen.eas.modelbuilder.b.o;
import com.obnefen.util.dir.DirHandle;

import java.io.File;
import java.util.Iterator;

import org.apache.log4j.Category;

public class WebServicesModelBuilder extends ModelBuilder {

	private static final Category log = Category.getInstance(WebServicesModelBuilder.class.getName());

	public static final String WEBSERVICES_JAR_DESCRIPTOR_PATH = "META-INF" + File.separator + "webservices.xml";

	public static final String WEBSERVICES_WAR_DESCRIPTOR_PATH = "WEB-INF" + File.separator + "webservices.xml";

	// Visit methods for the elements of the webservices descriptor
	protected o webServicesVisitMethods;

	protected p webServicePortVerifier;

	protected HandlerVerifier webServiceHandlerVerifier;

	protected J2EEModule parentJ2eeModule;

	public WebServicesModelBuilder(DirHandle dirHandle, J2EEModule parentJ2eeModule, MetaModelFactory factory,
	        boolean xmlValidating) {
		// After the base constructor runs, top is set to the parent module, and the visit-method
		// object is created with that module and registered before any build.
		super(dirHandle, null, factory, xmlValidating, null);
		this.parentJ2eeModule = parentJ2eeModule;
		this.top = this.parentJ2eeModule;
		webServicesVisitMethods = new o(factory, this, this.parentJ2eeModule);
		addVisitMethodObject(webServicesVisitMethods);

		setXmlValidating(xmlValidating);
	}

	/**
	 * New verifiers are created for every build. postBuild reads these fields, so preBuild must
	 * run first or postBuild fails with a NullPointerException.
	 */
	protected synchronized void preBuild() {
		webServicePortVerifier = new p();
		webServicesVisitMethods.setWebServicePortVerifier(webServicePortVerifier);
		webServiceHandlerVerifier = new HandlerVerifier();
		webServicesVisitMethods.setWebServiceHandlerVerifier(webServiceHandlerVerifier);
	}

	protected void postBuild() {
		// Get any error messages collected by the verifiers
		webServicePortVerifier.resetWarningIterator();
		webServicePortVerifier.resetErrorIterator();
		webServiceHandlerVerifier.resetWarningIterator();
		webServiceHandlerVerifier.resetErrorIterator();

		// Log the collected warnings and errors
		while (webServicePortVerifier.hasNextWarning()) {
			log.warn(webServicePortVerifier.nextWarning().getText());
		}
		while (webServicePortVerifier.hasNextError()) {
			log.error(webServicePortVerifier.nextError().getText());
		}
		while (webServiceHandlerVerifier.hasNextWarning()) {
			log.warn(webServiceHandlerVerifier.nextWarning().getText());
		}
		while (webServiceHandlerVerifier.hasNextError()) {
			log.error(webServiceHandlerVerifier.nextError().getText());
		}

		// Parse jaxrpc-mapping-file
		for (Iterator iter = webServicesVisitMethods.getWebServices().iterator(); iter.hasNext();) {
			WebService ws = (WebService) iter.next();
			String jaxrpcMappingFile = ws.getJAXRPCMappingFile();

			// Delegate the parsing to the JAXRPCMappingFileModelBuilder
			// and add the result to the webservices object
			JavaWSDLMapping jaxrpcMapping = (JavaWSDLMapping) new JAXRPCMappingFileModelBuilder(topDir, ws, factory,
			        xmlValidating).build();
			jaxrpcMapping.setWsdlFileName(jaxrpcMappingFile);
			ws.setJavaWSDLMapping(jaxrpcMapping);
		}
	}

	protected String getDescriptorPath() {
		// Returns null when the module is neither a WebApplication nor an EjbJar, or when its own
		// descriptor is absent. A web application with only META-INF/webservices.xml also gets
		// null, since only WEB-INF is tried for it.
		if (parentJ2eeModule instanceof WebApplication) {
			if (topDir.openFile(WEBSERVICES_WAR_DESCRIPTOR_PATH) != null) {
				log.debug("Will open webservices descriptor from WEB-INF");
				return WEBSERVICES_WAR_DESCRIPTOR_PATH;
			}
		} else // EJB-Jar webservices descriptors
		if (parentJ2eeModule instanceof EjbJar) {
			if (topDir.openFile(WEBSERVICES_JAR_DESCRIPTOR_PATH) != null) {
				log.debug("Will open webservices descriptor from META-INF");
				return WEBSERVICES_JAR_DESCRIPTOR_PATH;
			}
		}

		return null;
	}
}
