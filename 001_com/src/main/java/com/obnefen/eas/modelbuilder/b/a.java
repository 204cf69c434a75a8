package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.modelbuilder.ModelBuilder;

import org.apache.log4j.Category;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * This class visits the application_client.xml model part.
 *
 */
public class a
    extends k {

private static final Category log = Category.getInstance(a.class.getName());

protected ApplicationClient appClient;

protected String mainClassName;

  /**
   * Collaborators are passed straight to the superclass; the visitor keeps no state until
   * visitApplicationClient runs.
   */
  public a(MetaModelFactory factory, ModelBuilder modelBuilder) {
    super(factory, modelBuilder);
  }

  /**
   * Gives access to the built application client.
   *
   * @return the built application client after successful <code>visitApplicationClient(Element)</code> call
   */
  public ApplicationClient getApplicationClient() {
    // Null until visitApplicationClient has run. Other visitors read it lazily, so they must call
    // this only after the root element is visited.
    return appClient;
  }


  /**
   * Set the main class name.
   *
   * @param mainClassName main class (declared in Main-Class manifest parameter) of this client
   */
  public void setMainClassName(String mainClassName) {
    // Must be called before visitApplicationClient. Otherwise the client is built without a main
    // class or spec version.
    this.mainClassName = mainClassName;
  }


  /**
   * The &#60;application-client&#62; Element which is the root of this application client.
   *
   * @param applicationClientElement the element from deployment descriptor
   */
  public void visitApplicationClient(Element applicationClientElement) {

    // A fresh model object is made on every root visit, so visiting a second root discards the
    // earlier client held here.
    appClient = factory.createApplicationClient();
    // Registers the client as the top element before any child is visited, so later visits attach
    // to it.
    setTop(appClient);

    // Description and display name are set before the main-class checks, so they survive an early
    // return.
    appClient.setDescription(getTextChild(applicationClientElement, "description"));
    appClient.setName(getTextChild(applicationClientElement, "display-name"));

    // With no Main-Class, the method logs and stops. The main class and spec version stay unset,
    // but the client is still top.
    if (mainClassName == null) {
      log.error("Could not read Main-Class from META-INF/MANIFEST.MF in client jar");
      return;
    }

    // A null result means the class could not be loaded. The same early-return rule applies.
    Class mainClass = factory.loadClass(mainClassName);
    if (mainClass == null) {
      log.error("Could not load main class \"" + mainClassName + "\"");
      return;
    }
    appClient.setMainClass(mainClass);

    DocumentType documentType = applicationClientElement.getOwnerDocument().getDoctype();
    // Used when the descriptor has no DOCTYPE, which is the case for schema-based descriptors.
    String specVersion = "1.4"; // default value
    if (documentType != null) {
      // the version is the last word before the trailing "//" of the public id
      String dtdPublicId = documentType.getPublicId();
      String searchFrom = "//";
      // For a public id "-//X//DTD Client 1.3//EN", the last "//" is at the one before "EN". The
      // last space before it precedes "1.3", so the version is "1.3". The id must contain "//" and
      // a space before it, or the indexes fall outside the string.
      int position = dtdPublicId.lastIndexOf(searchFrom);
      String spaceNext = " ";
      int spaceIndex = dtdPublicId.lastIndexOf(spaceNext, position);
      specVersion = dtdPublicId.substring(spaceIndex + 1, position);
    }
    appClient.setSpecVersion(specVersion);
    if (log.isDebugEnabled()) {
      log.debug("Spec. version: \"" + specVersion + "\"");
    }

  }


  /**
   * The &#60;ejb-ref&#62; Element which is the root of EJB reference definition.
   *
   * @param ejbRefElement pointer to the current EJB reference definition
   */
  public void visitEjbRef(Element ejbRefElement) {

    EjbReference ejbRef = factory.createEjbReference();
    // The element joins the client before its fields are filled. The same object is then filled in
    // place.
    appClient.addModelElement(ejbRef);

    ejbRef.setName(getTextChild(ejbRefElement, "ejb-ref-name"));
    ejbRef.setDescription(getTextChild(ejbRefElement, "description"));
    ejbRef.setType(getTextChild(ejbRefElement, "ejb-ref-type"));
    ejbRef.setHomeName(getTextChild(ejbRefElement, "home"));
    ejbRef.setRemoteName(getTextChild(ejbRefElement, "remote"));
    ejbRef.setEjbLinkName(getTextChild(ejbRefElement, "ejb-link"));

  }


  /**
   * The &#60;env-entry&#62; Element which is the root of environment entry definition.
   *
   * @param envEntryElement pointer to the current environment entry definition
   */
  public void visitEnvEntry(Element envEntryElement) {

    EnvironmentEntry envEntry = factory.createEnvironmentEntry();
    appClient.addModelElement(envEntry);

    envEntry.setName(getTextChild(envEntryElement, "env-entry-name"));
    envEntry.setDescription(getTextChild(envEntryElement, "description"));
    envEntry.setType(getTextChild(envEntryElement, "env-entry-type"));
    envEntry.setValue(getTextChild(envEntryElement, "env-entry-value"));

  }


  /**
   * The &#60;resource-ref&#62; Element which is the root of resource reference definition.
   *
   * @param resourceRefElement pointer to the current resource reference definition
   */
  public void visitResourceRef(Element resourceRefElement) {
    ResourceReference resourceRef = factory.createResourceReference();
    appClient.addModelElement(resourceRef);

    resourceRef.setName(getTextChild(resourceRefElement, "res-ref-name"));
    resourceRef.setDescription(getTextChild(resourceRefElement, "description"));
    resourceRef.setType(getTextChild(resourceRefElement, "res-type"));
    resourceRef.setAuthorization(getTextChild(resourceRefElement, "res-auth"));
    resourceRef.setSharingScope(getTextChild(resourceRefElement, "res-sharing-scope"));
  }


  /**
   * The &#60;resource-env-ref&#62; Element which is the root of resource environment reference definition.
   *
   * @param resourceEnvRefElement pointer to the current resource environment reference definition
   */
  public void visitResourceEnvRef(Element resourceEnvRefElement) {
    // Resource environment references use the same model type as resource references. Only name,
    // description and type are set, so authorization and sharing scope stay unset.
    ResourceReference resourceEnvRef = factory.createResourceReference();
    appClient.addModelElement(resourceEnvRef);

    resourceEnvRef.setName(getTextChild(resourceEnvRefElement, "resource-env-ref-name"));
    resourceEnvRef.setDescription(getTextChild(resourceEnvRefElement, "description"));
    resourceEnvRef.setType(getTextChild(resourceEnvRefElement, "resource-env-ref-type"));
  }


  /**
   * The &#60;small-icon&#62; Element.
   *
   * @param smallIconElement the element from deployment descriptor
   */
  public void visitSmallIcon(Element smallIconElement) {
    // The icon text is trimmed, unlike child texts read with getTextChild.
    appClient.setSmallIcon(getTextTrim(smallIconElement));
  }


  /**
   * The &#60;large-icon&#62; Element.
   *
   * @param largeIconElement the element from deployment descriptor
   */
  public void visitLargeIcon(Element largeIconElement) {
    appClient.setLargeIcon(getTextTrim(largeIconElement));
  }


  /**
   * The &#60;callback-handler&#62;.
   *
   * @param callbackHandlerElement pointer to the callback handler definition
   */
  public void visitCallbackHandler(Element callbackHandlerElement) {
    // The result is stored as is. A class that cannot be loaded leaves the handler class as
    // whatever loadClass returns.
    Class callbackClass = factory.loadClass(getTextTrim(callbackHandlerElement));
    appClient.setLoginCallbackHandlerClass(callbackClass);
  }

  /**
   * Turns a NoClassDefFoundError into null, so one unresolvable handler or destination type does
   * not stop the walk. Other errors propagate.
   */
  public Class resolveClass(String name) {
    try {
      return factory.loadClass(name);
    } catch (NoClassDefFoundError error) {
      log.debug("Could not load class \"" + name + "\"");
      return null;
    }
  }

}
