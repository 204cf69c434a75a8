/*
 * Builds the model of an application client archive from its META-INF/application-client.xml
 * descriptor and its manifest. The constructor registers three visit-method objects with the base
 * builder, and the second and third are each given the first. preBuild expands the archive's class
 * path and gives the web-services visitor fresh verifiers for port references, references and
 * handlers. postBuild then loads a JAX-RPC mapping model for each web service reference that names
 * a mapping file, and logs the verifiers' warnings and errors. visitManifest reads Main-Class and
 * passes it on to the first visitor.
 */
package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.eas.modelbuilder.b.a;
import com.obnefen.eas.modelbuilder.b.b;
import com.obnefen.eas.modelbuilder.b.c;
import com.obnefen.util.dir.DirHandle;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;

import org.apache.log4j.Category;

public class ClientJarModelBuilder extends ModelBuilder
{
  private static final Category log = Category.getInstance(ClientJarModelBuilder.class.getName());

  /**
   * Value of the manifest's Main-Class attribute, or null when the manifest does not set it.
   */
  protected String mainClassName;

  protected a clientJarVisitMethods;

  protected b webServicesClientVisitMethods;

  private c connectorClientVisitMethods;

  protected com.obnefen.eas.modelbuilder.a.a webServicePortReferenceVerifier;

  protected com.obnefen.eas.modelbuilder.a.b webServiceReferenceVerifier;

  protected com.obnefen.eas.modelbuilder.a.c webServiceHandlerVerifier;

  public ClientJarModelBuilder(DirHandle topDir, String uri, MetaModelFactory factory, boolean xmlValidating)
  {
    super(topDir, uri, factory, xmlValidating, null);

    // The order matters here: the second and third visitors take this first one as an argument, so
    // it must be created before them.
    clientJarVisitMethods = new a(factory, this);
    addVisitMethodObject(clientJarVisitMethods);
    webServicesClientVisitMethods = new b(factory, this, clientJarVisitMethods);
    addVisitMethodObject(webServicesClientVisitMethods);
    connectorClientVisitMethods = new c(factory, this, clientJarVisitMethods);
    addVisitMethodObject(connectorClientVisitMethods);
  }

  protected void preBuild()
  {
    // Expand the class path entries of this archive
    factory.expandClassPath((uri == null ? "" : uri) + "!");

    // Prepare verification of web service port references...
    webServicePortReferenceVerifier = new com.obnefen.eas.modelbuilder.a.a();
    // New verifiers are made on every call, so no messages carry over from an earlier build.
    // postBuild uses these fields without a null check, so it depends on this method having run
    // first.
    webServicesClientVisitMethods.setWebServicePortRefVerifier(webServicePortReferenceVerifier);
    webServiceReferenceVerifier = new com.obnefen.eas.modelbuilder.a.b();
    webServicesClientVisitMethods.setWebServiceRefVerifier(webServiceReferenceVerifier);
    webServiceHandlerVerifier = new com.obnefen.eas.modelbuilder.a.c();
    webServicesClientVisitMethods.setWebServiceHandlerVerifier(webServiceHandlerVerifier);
  }

  protected void postBuild()
  {
    clientJarVisitMethods.getApplicationClient();

    // Load JAX-RPC mapping file if there is one.
    Iterator refIter = ((List) webServicesClientVisitMethods.getWebServiceRefs()).iterator();
    while (refIter.hasNext())
    {
      WebServiceReference webServiceRef = (WebServiceReference) refIter.next();
      String jaxrpcMappingFile = webServiceRef.getJAXRPCMappingFile();
      // A reference without a mapping file keeps the mapping it already has.
      if (jaxrpcMappingFile != null)
      {
        // The mapping builder gets the archive's top directory as its context and the reference it
        // belongs to.
        DirHandle contextDir = topDir;
        JAXRPCMappingFileModelBuilder builder =
            new JAXRPCMappingFileModelBuilder(contextDir, webServiceRef, factory, xmlValidating);

        JavaWSDLMapping refreshedJavaWSDLMapping = (JavaWSDLMapping) builder.build();
        // The mapping file path is stored on the newly built mapping, which then replaces the
        // reference's mapping.
        refreshedJavaWSDLMapping.setWsdlFileName(jaxrpcMappingFile);
        webServiceRef.setJavaWSDLMapping(refreshedJavaWSDLMapping);
      }
    }

    // Report on web service references and references...
    webServicePortReferenceVerifier.resetWarningIterator();
    // Each verifier's warning and error cursors are rewound first, so the loops below start from
    // the first collected message.
    webServicePortReferenceVerifier.resetErrorIterator();
    webServiceReferenceVerifier.resetWarningIterator();
    webServiceReferenceVerifier.resetErrorIterator();
    webServiceHandlerVerifier.resetWarningIterator();
    webServiceHandlerVerifier.resetErrorIterator();
    // All warnings are logged before any error, taking the verifiers in the order port reference,
    // reference, handler. Errors follow in the same order.
    while (webServicePortReferenceVerifier.hasNextWarning())
    {
      log.warn(webServicePortReferenceVerifier.nextWarning().getText());
    }

    while (webServiceReferenceVerifier.hasNextWarning())
    {
      log.warn(webServiceReferenceVerifier.nextWarning().getText());
    }

    while (webServiceHandlerVerifier.hasNextWarning())
    {
      log.warn(webServiceHandlerVerifier.nextWarning().getText());
    }

    while (webServicePortReferenceVerifier.hasNextError())
    {
      log.error(webServicePortReferenceVerifier.nextError().getText());
    }

    while (webServiceReferenceVerifier.hasNextError())
    {
      log.error(webServiceReferenceVerifier.nextError().getText());
    }

    while (webServiceHandlerVerifier.hasNextError())
    {
      log.error(webServiceHandlerVerifier.nextError().getText());
    }
  }

  protected String getDescriptorPath()
  {
    // Uses the platform separator, so on Windows this is META-INF\application-client.xml.
    return "META-INF" + File.separator + "application-client.xml";
  }

  protected void visitManifest(Attributes attributes)
  {
    super.visitManifest(attributes);
    mainClassName = attributes.getValue("Main-Class");
    if (log.isDebugEnabled())
    {
      log.debug("Main class: " + mainClassName);
    }
    // A missing Main-Class is only logged. The null value is still passed on to the visitor below.
    if (mainClassName == null)
    {
      log.error("Main class not specified in manifest for application client " + topDir);
    }
    clientJarVisitMethods.setMainClassName(mainClassName);
  }
}
