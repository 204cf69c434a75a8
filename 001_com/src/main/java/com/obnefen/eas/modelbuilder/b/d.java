/*
 * Builds an enterprise-archive model from the application deployment descriptor by handling its
 * elements one visit call at a time. visitApplication creates the EnterpriseArchive from the root
 * element and registers it with setTop. visitWeb, visitEjb, visitJava and visitConnector each hand
 * one module URI to a module-specific builder, run it through buildModel, and attach the resulting
 * model to that top element. A module whose model cannot be built is logged and left out, so the
 * archive keeps only the modules that were built.
 */
package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.Connector;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.modelbuilder.ClientJarModelBuilder;
import com.obnefen.eas.modelbuilder.EjbJarModelBuilder;
import com.obnefen.eas.modelbuilder.ModelBuilder;
import com.obnefen.eas.modelbuilder.RARModelBuilder;
import com.obnefen.eas.modelbuilder.WARModelBuilder;

import java.io.IOException;

import org.apache.log4j.Category;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public class d extends k
{
  private static final Category log;
  /**
   * Null until visitApplication runs; getEnterpriseArchive returns whatever the most recent
   * visitApplication call created.
   */
  protected EnterpriseArchive ear;
  static Class cachedClass;

  public d(MetaModelFactory metaModelFactory, ModelBuilder modelBuilder)
  {
    super(metaModelFactory, modelBuilder);
  }

  public EnterpriseArchive getEnterpriseArchive()
  {
    return this.ear;
  }

  public void visitApplication(Element ele) {
    this.ear = this.factory.createEnterpriseArchive();
    this.ear.setName(getTextChild(ele, "display-name"));
    this.ear.setDescription(getTextChild(ele, "description"));

    DocumentType docType = ele.getOwnerDocument().getDoctype();
    // Used when the document has no doctype, or its doctype has no public id.
    String specVersion = "1.4";
    if (docType != null && docType.getPublicId() != null) {
      // the version is the last word before the trailing "//" of the public id
      String publicId = docType.getPublicId();
      // For a public id ending "...DTD Application 1.3//EN", end is the index of the last "//",
      // begin is the index of the space just before "1.3", and the substring between them is
      // "1.3".
      int end = publicId.lastIndexOf("//");
      int begin = publicId.lastIndexOf(" ", end);
      String version = publicId.substring(begin + 1, end);
      specVersion = version;
    }
    this.ear.setSpecVersion(specVersion);
    if (log.isDebugEnabled()) log.debug(new StringBuffer().append("Spec. version: \"").append(specVersion).append("\"").toString());

    // Registers the archive as the top element that the module visitors add their models to.
    setTop(this.ear);
  }

  private boolean checkVolume(String uri) {
    com.obnefen.util.dir.Volume volume = null;
    try
    {
      if (this.modelBuilder.getTopDir() == null) {
        throw new IOException();
      }
      volume = this.modelBuilder.getTopDir().openVolume(uri, null);
      if (volume == null) throw new IOException();
      return true;
    } catch (IOException e) {
      log.error(new StringBuffer().append("Could not find file ").append(uri)
        .append(" in EAR file (decared in application.xml)").toString()); } finally {
      if (volume != null)
        try {
          volume.close();
        } catch (IOException ex) {
        }
    }
    return false;
  }

  public void visitWeb(Element ele)
  {
    String uri = getTextChild(ele, "web-uri");
    // context-root is optional; when the child is absent, no context root is set on the module
    // below.
    String contextRoot = getTextChild(ele, "context-root");

    // The WAR builder reads the module at uri under the EAR's top directory, using the same XML
    // validation setting as the enclosing builder.
    WARModelBuilder builder = new WARModelBuilder(this.modelBuilder.getTopDir(), uri, this.factory, this.modelBuilder.getXmlValidating(), null);

    WebApplication metaObject = (WebApplication)buildModel(builder, ele);
    // Null means either the alt-dd descriptor could not be opened or build returned null; the
    // module is then logged and not added to the archive.
    if (metaObject == null) {
      log.error(new StringBuffer().append("Unable to create web application from uri: ").append(uri).toString());
      return;
    }
    // The URI is set after building, so the module model records where it sits in the archive.
    metaObject.setURI(uri);
    if (contextRoot != null) metaObject.setContextRoot(contextRoot);
    addModelElementToTop(metaObject);
  }

  public void visitEjb(Element ele) {
    // Unlike the web element, which has web-uri and context-root children, the ejb element's own
    // trimmed text is the module URI.
    String uri = getTextTrim(ele);
    if (log.isDebugEnabled()) log.debug(new StringBuffer().append("Creating EjbJarModelBuilder, URI: ").append(uri).toString());
    EjbJarModelBuilder builder = new EjbJarModelBuilder(this.modelBuilder.getTopDir(), uri, this.factory, this.modelBuilder.getXmlValidating(), null);

    EjbJar metaObject = (EjbJar)buildModel(builder, ele);
    if (metaObject == null) {
      log.error(new StringBuffer().append("Unable to create ejb components from uri: ").append(uri).toString());
      return;
    }
    metaObject.setURI(uri);
    addModelElementToTop(metaObject);
  }

  public void visitJava(Element ele) {
    String uri = getTextTrim(ele);
    if (log.isDebugEnabled()) log.debug(new StringBuffer().append("Creating ClientJarModelBuilder, URI: ").append(uri).toString());
    ClientJarModelBuilder builder = new ClientJarModelBuilder(this.modelBuilder.getTopDir(), uri, this.factory, this.modelBuilder.getXmlValidating());

    ApplicationClient metaObject = (ApplicationClient)buildModel(builder, ele);
    if (metaObject == null) {
      log.error(new StringBuffer().append("Unable to create application client from uri: ").append(uri).toString());
      return;
    }
    metaObject.setURI(uri);
    addModelElementToTop(metaObject);
  }

  public void visitConnector(Element ele) {
    String uri = getTextTrim(ele);
    if (log.isDebugEnabled()) log.debug(new StringBuffer().append("Creating RARModelBuilder, URI: ").append(uri).toString());
    RARModelBuilder builder = new RARModelBuilder(this.modelBuilder.getTopDir(), uri, this.factory, this.modelBuilder.getXmlValidating(), null);

    Connector metaObject = (Connector)buildModel(builder, ele);
    if (metaObject == null) {
      log.error(new StringBuffer().append("Unable to create connector from uri: ").append(uri).toString());
      return;
    }
    metaObject.setURI(uri);
    addModelElementToTop(metaObject);
  }

  /**
   * Applies an optional alt-dd override before building. The visited element's parent is the
   * module element, and alt-dd is read from it; its text names a file in the EAR's top directory
   * that the builder uses in place of the module's own descriptor. Returns null without building
   * when that file cannot be opened; otherwise returns what build returns.
   */
  private Namespace buildModel(ModelBuilder builder, Element ele)
  {
    Element parent = getParent(ele);

    String tag = getTextChild(parent, "alt-dd");
    if (tag != null) {
      if (log.isDebugEnabled()) log.debug(new StringBuffer().append("Using descriptor specified by alt-dd element: \"").append(tag).append("\"").toString());
      com.obnefen.util.dir.FileHandle dd = this.modelBuilder.getTopDir().openFile(tag);
      if (dd == null) {
        log.error(new StringBuffer().append("Could not open descriptor \"").append(tag).append("\" specified by alt-dd tag").toString());

        return null;
      }
      builder.setAlternateDescriptor(dd);
    }
    return builder.build();
  }

  static
  {
    // Resolves this class by name once and caches it in cachedClass, so the log category is named
    // after the class's fully qualified name.
    Class clazz = cachedClass; if (clazz == null)
    {
      try
      {
        clazz = cachedClass = Class.forName("com.obnefen.eas.modelbuilder.b.d"); } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    log = Category.getInstance(clazz.getName());
  }
}
