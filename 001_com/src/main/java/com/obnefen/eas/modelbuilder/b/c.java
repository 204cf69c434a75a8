package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.MessageDestination;
import com.obnefen.eas.api.metamodel.MessageDestinationReference;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.modelbuilder.ModelBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * This class visits the message destinations and message destination references in the
 * <code>ejb-jar.xml</code>, <code>client-app.xml</code> or <code>web.xml</code> model part.
 *
 */
public class c
    extends m {

  // internal class logger
  private static final Category log = Category.getInstance(c.class.getName());

  protected static final String EJB_JAR_TYPE = "ejb-jar";
  protected static final String WAR_TYPE = "war";
  protected static final String APP_CLIENT_TYPE = "app-client";
  protected static final String OTHER_TYPE = "other";

  protected J2EEModule parentJ2eeModule;
  protected EjbComponent[] ejbComponents;
  protected WebApplication webApplication;
  protected ApplicationClient applicationClient;
  protected String parentModuleType;
  /**
   * The name follows the reference visitor's field, but it holds message destination references.
   */
  protected List webServiceRefsList = new ArrayList();
  // the parent visitor
  protected l parentVisitMethods;

  // cached class objects used for model lookups
  static Class ejbComponentClass;
  static Class messageDestinationReferenceClass;


  /**
   * Construct new visitor.
   *
   * @param factory      model factory
   * @param modelBuilder model builder which is control instance
   * @param parent       parent J2EE module
   */
  public c(MetaModelFactory factory, ModelBuilder modelBuilder, J2EEModule parent) {
    // With this constructor no parent visitor is stored. Visit methods that call
    // initializeParentBinding need one of the visitor-based constructors.
    super(factory, modelBuilder);
    parentJ2eeModule = parent;
    if (parentJ2eeModule instanceof EjbJar) {
      parentModuleType = EJB_JAR_TYPE;
      ejbComponents = ( (EjbJar) parent).getEjbComponents();
    }
    else if (parentJ2eeModule instanceof WebApplication) {
      parentModuleType = WAR_TYPE;
    }
    else {
      parentModuleType = OTHER_TYPE;
    }
  }


  /**
   * Construct new visitor.
   *
   * @param factory      model factory
   * @param modelBuilder model builder which is control instance
   * @param parent       instance of parent EJB visitor
   */
  public c(MetaModelFactory factory, ModelBuilder modelBuilder, e parent) {
    super(factory, modelBuilder);
    parentModuleType = EJB_JAR_TYPE;
    parentVisitMethods = parent;
  }


  /**
   * Construct new visitor.
   *
   * @param factory      model factory
   * @param modelBuilder model builder which is control instance
   * @param parent       instance of parent web application visitor
   */
  public c(MetaModelFactory factory, ModelBuilder modelBuilder, n parent) {
    super(factory, modelBuilder);
    parentModuleType = WAR_TYPE;
    parentVisitMethods = parent;
  }


  /**
   * Construct new visitor.
   *
   * @param factory      model factory
   * @param modelBuilder model builder which is control instance
   * @param parent       instance of parent application client visitor
   */
  public c(MetaModelFactory factory, ModelBuilder modelBuilder, a parent) {
    super(factory, modelBuilder);
    parentModuleType = APP_CLIENT_TYPE;
    parentVisitMethods = parent;
  }


  /**
   * Initialize the parent binding to J2EE module. If the parent module is <code>null</code>,
   * appropriate field will become <code>null</code> too. So the preliminary checks has to be
   * done, before trying to call this method.
   */
  protected void initializeParentBinding() {
    // The binding is refreshed on each visit, so the module built by the parent visitor is picked
    // up once it exists.
    if (EJB_JAR_TYPE.equals(parentModuleType)) {
      EjbJar ejbJar = ( (e) parentVisitMethods).getEjbJar();
      parentJ2eeModule = ejbJar;
      ejbComponents = ejbJar.getEjbComponents();
    }
    else if (WAR_TYPE.equals(parentModuleType)) {
      WebApplication webApp = ( (n) parentVisitMethods).getWebApplication();
      parentJ2eeModule = webApp;
      webApplication = webApp;
    }
    else if (APP_CLIENT_TYPE.equals(parentModuleType)) {
      ApplicationClient appClient = ( (a) parentVisitMethods).getApplicationClient();
      parentJ2eeModule = appClient;
      applicationClient = appClient;
    }
  }


  /**
   * Get the list of all message destination references within current module (EJB, etc.).
   *
   * @return the list of all appropriate <code>MessageDestinationReference</code> instances
   */
  public List getWebServiceRefs() {
    return webServiceRefsList;
  }


  /**
   * The &#60;message-destination-ref&#62; Element, which is the root for message destination reference.
   *
   * @param refElement pointer to the message destination reference definition
   */
  public void visitMessageDestinationRef(Element refElement) {
    if (log.isDebugEnabled()) {
      log.debug("visitMessageDestinationRef called");
    }

    // set the parent binding
    initializeParentBinding();

    MessageDestinationReference messageDestRef = factory.
        createMessageDestinationReference();

    // These fields are read with trimmed text, unlike the reference visitor, so surrounding
    // whitespace in the descriptor is dropped.
    messageDestRef.setDescription(getTextChildTrim(refElement, "description"));
    messageDestRef.setDestinationLink(getTextChildTrim(refElement,
        "message-destination-link"));
    messageDestRef.setName(getTextChildTrim(refElement,
        "message-destination-ref-name"));
    String typeName = getTextChildTrim(refElement, "message-destination-type");

    // The destination type is loaded as a class. A type that cannot be loaded yields null instead
    // of an error.
    messageDestRef.setDestinationType(resolveClass(typeName));
    messageDestRef.setDestinationUsage(getTextChildTrim(refElement,
        "message-destination-usage"));

    String parentNodeName = refElement.getParentNode().getNodeName();
    // The parent element name decides where the reference is attached, compared ignoring case. An
    // unknown parent attaches it only to the module list.
    if ("message-driven".equalsIgnoreCase(parentNodeName) || "session".equalsIgnoreCase(parentNodeName) ||
        "entity".equalsIgnoreCase(parentNodeName)) {

      String ejbName = getTextChild((Element) refElement.getParentNode(), "ejb-name");
      ModelBuilder modelBuilder = this.modelBuilder;
      Class componentType = ejbComponentClass;
      if (componentType == null) {
        try {
          componentType = Class.forName(
              "com.obnefen.eas.api.metamodel.EjbComponent");
        }
        catch (ClassNotFoundException classNotFoundException) {
          throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
        ejbComponentClass = componentType;
      }
      // The owning bean is found by ejb-name through the model builder. The result is used without
      // a null check, so the bean must already be in the model.
      EjbComponent ejbComponent = (EjbComponent) modelBuilder
          .modelLookup(ejbName, componentType);

      ejbComponent.addModelElement(
          messageDestRef);

    }
    else if ("web-app".equalsIgnoreCase(parentNodeName)) {
      webApplication.addModelElement(messageDestRef);
    }
    else if ("application-client".equalsIgnoreCase(parentNodeName)) {
      applicationClient.addModelElement(messageDestRef);
    }

    // add new reference to the list of the references in current module
    webServiceRefsList.add(messageDestRef);

  }


  /**
   * The &#60;message-destination&#62; Element, which is the root for JMS destination.
   *
   * @param destinationElement the message destination element
   */
  public void visitMessageDestination(Element destinationElement) {
    MessageDestination msgDest = factory.createMessageDestination();
    msgDest.setName(getTextChildTrim(destinationElement, "message-destination-name"));
    msgDest.setDescription(getTextChildTrim(destinationElement, "description"));
    msgDest.setDisplayName(getTextChildTrim(destinationElement, "display-name"));

    // set the parent binding
    initializeParentBinding();

    parentJ2eeModule.addModelElement(msgDest);
  }


  /**
   * Lookup the message destination reference instance with supplied name.
   *
   * @param webServiceRefName the name of message destination reference, which has to be found
   * @return the found message destination reference or <code>null</code>, if no such reference exists
   */
  protected MessageDestinationReference lookupWebServiceRef(String webServiceRefName) {
    ModelBuilder modelBuilder = this.modelBuilder;
    // The Class object is resolved once and cached in a static field shared by all instances.
    Class referenceType = messageDestinationReferenceClass;
    if (referenceType == null) {
      try {
        referenceType = Class.forName(
            "com.obnefen.eas.api.metamodel.MessageDestinationReference");
      }
      catch (ClassNotFoundException classNotFoundException) {
        throw new NoClassDefFoundError(classNotFoundException.getMessage());
      }
      messageDestinationReferenceClass = referenceType;
    }
    // The model tree is searched first. The local list is only a fallback for references that did
    // not reach it.
    MessageDestinationReference sMessageDestRef = (MessageDestinationReference) modelBuilder
        .modelLookup(webServiceRefName, referenceType);
    if (sMessageDestRef != null) {
      return sMessageDestRef;
    }

    // the search in model tree was not successful - try to search in list
    Iterator iterator = webServiceRefsList.iterator();
    while (iterator.hasNext()) {
      MessageDestinationReference webSvcRef = (MessageDestinationReference) iterator.next();

      //  built-in name lookup
      if (webServiceRefName.equalsIgnoreCase(webSvcRef.getName())) {
        return webSvcRef;
      }
    }

    // no such message destination reference with supplied name found
    return null;
  }


}
