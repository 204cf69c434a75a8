/*
 * Builds an EJB meta model from the elements of an ejb-jar deployment descriptor. Each visit
 * method handles one element kind: it creates model objects through the factory and attaches them
 * to the EjbJar root or to a component found by ejb-name through modelBuilder.modelLookup.
 * visitEjbJar must run first, and bean visits must come before the assembly visits, because
 * handleBean creates the operations that resolveMethod later selects. For CMP entities a table
 * layout is derived from the CMP fields, and relationship roles add foreign key or junction table
 * representations. Problems are logged or passed to the injected verifiers.
 */
package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.cmp.ForeignKeyRelationRep;
import com.obnefen.eas.api.cmp.JXTableRelationRep;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.metamodel.ActivationConfigProperty;
import com.obnefen.eas.api.metamodel.CMPField;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbEntityComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbMessageDrivenComponent;
import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EjbRelation;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.api.metamodel.EjbStatelessSessionComponent;
import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.Query;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.modelbuilder.ModelBuilder;
import com.obnefen.util.d;
import com.obnefen.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * <code>EjbDescriptorVisitor</code> builds the EJB meta model from the
 * elements of an ejb-jar deployment descriptor as the document is traversed.
 */
public class EjbDescriptorVisitor extends k
{
    /**
     * The category is named after this class. bcl loads the class by name, so if it cannot be
     * found the class initialization fails with NoClassDefFoundError.
     */
    private static final Category log = Category
            .getInstance(bcl("com.obnefen.eas.modelbuilder.b.EjbDescriptorVisitor").getName());

    /**
     * Root of the model, created by visitEjbJar. The session, entity, message-driven, relation and
     * security-role visits all add to it without a null check, so visitEjbJar must have been
     * called before any of them.
     */
    protected EjbJar ejbJar;

    /**
     * Used by visitSession and visitContainerTransaction without a null check, so it must be set
     * through setSessionBeanVerifier before those visits run.
     */
    protected com.obnefen.eas.modelbuilder.a.f sessionBeanVerifier;

    /**
     * Used by visitEntity and visitContainerTransaction. It collects primary key errors through
     * addError, so it must be set before any entity is visited.
     */
    protected com.obnefen.eas.modelbuilder.a.g entityBeanVerifier;

    /**
     * Used by visitMessageDriven and visitContainerTransaction, and it must be set before them for
     * the same reason as the other verifiers.
     */
    protected com.obnefen.eas.modelbuilder.a.h messageDrivenBeanVerifier;

    /**
     * The factory and modelBuilder fields that every visit relies on come from the superclass
     * constructor. The three verifiers are not set here and need their setters.
     */
    public EjbDescriptorVisitor(final MetaModelFactory factory, final ModelBuilder modelBuilder)
    {
        super(factory, modelBuilder);
    }

    // Getter methods

    public EjbJar getEjbJar()
    {
        // Returns null until visitEjbJar has run, and after that the root from its most recent
        // call.
        return ejbJar;
    }

    public void visitEjbJar(final Element element)
    {
        // Each call creates a fresh root, so components added while an earlier root was current
        // are not carried over into this one.
        ejbJar = factory.createEjbJar();
        setTop(ejbJar);

        ejbJar.setDescription(getTextChild(element, "description"));
        ejbJar.setName(getTextChild(element, "display-name"));
        ejbJar.setSmallIcon(getTextChild(element, "small-icon"));
        ejbJar.setLargeIcon(getTextChild(element, "large-icon"));
        ejbJar.setEjbClientJar(getTextChild(element, "ejb-client-jar"));

        final String specVersion;
        // The spec version comes from the DTD public id when the document has a doctype.
        // Schema-based descriptors have no doctype and fall to the default below.
        final DocumentType doctype = element.getOwnerDocument().getDoctype();
        if (doctype != null)
        {
            String publicId = doctype.getPublicId();
            // p is the position of the last "//" in the public id. The version is the word between
            // the space before p and p. For "-//Example//DTD Enterprise JavaBeans 2.0//EN", p
            // points before "EN", the space found is the one before "2.0", and the substring is
            // "2.0".
            int p = publicId.lastIndexOf("//");
            specVersion = publicId.substring(publicId.lastIndexOf(" ", p) + 1, p);
        }
        else
        {
            // With no doctype, the descriptor is taken to follow the 2.1 schema-based format.
            specVersion = "2.1";
        }

        ejbJar.setSpecVersion(specVersion);

        if (log.isDebugEnabled())
            log.debug(new StringBuffer("Spec. version: \"").append(specVersion).append("\"").toString());
    }

    public void visitSession(final Element element)
    {
        final EjbSessionComponent ejbComponent;
        // The session-type text chooses the component subclass. It is compared against both
        // constants. Any other value, including a missing one, goes to the error branch.
        if (EjbSessionComponent.SESSION_TYPE_STATEFUL.equals(getTextChild(element, "session-type")))
        {
            ejbComponent = factory.createEjbStatefulSessionComponent();
        }
        else if (EjbSessionComponent.SESSION_TYPE_STATELESS.equals(getTextChild(element, "session-type")))
        {
            ejbComponent = factory.createEjbStatelessSessionComponent();

            // A service-endpoint interface is read only for stateless beans. handleBean later
            // turns its methods into remote business operations.
            String serviceEndpointClass = getTextChildTrim(element, "service-endpoint");
            if (serviceEndpointClass != null)
            {
                ((EjbStatelessSessionComponent) ejbComponent).setServiceEndpointClass(resolveClass(serviceEndpointClass));
            }

        }
        else
        {
            // An unrecognized session type logs an error and returns before the component is added
            // to the jar. Later visits that look up this ejb-name therefore find no component.
            log.error(new StringBuffer("Bean \"").append(getTextChild(element, "ejb-name")).append(
                    "\": <session-type> not recognized. ").append("Must be either \"").append(
                    EjbSessionComponent.SESSION_TYPE_STATEFUL).append("\" or \"").append(
                    EjbSessionComponent.SESSION_TYPE_STATELESS).append("\"").toString());
            return;
        }

        ejbJar.addModelElement(ejbComponent);

        ejbComponent.setName(getTextChild(element, "ejb-name"));
        ejbComponent.setDisplayName(getTextChild(element, "display-name"));
        ejbComponent.setDescription(getTextChild(element, "description"));
        ejbComponent.setTransactionType(getTextChild(element, "transaction-type"));

        String txScope = getTextChild(element, "transaction-scope");
        // A missing or empty transaction-scope defaults to TX_SCOPE_DISTRIBUTED. The entity and
        // message-driven visits apply the same rule.
        if (txScope == null || txScope.equals(""))
            txScope = EjbComponent.TX_SCOPE_DISTRIBUTED;
        ejbComponent.setTransactionScope(txScope);

        // The implementation class must resolve to a class: handleEjbTimeoutOperation below throws
        // IllegalStateException when it is null, and handleBean looks up the bean methods on it.
        ejbComponent.setImplementationClass(resolveClass(getTextChild(element, "ejb-class")));

        // Each of the four interfaces is optional. A missing one stays unset, and handleBean then
        // creates no operations for it.
        String remoteClass = getTextChild(element, "remote");
        if (remoteClass != null)
            ejbComponent.setRemoteInterfaceClass(resolveClass(remoteClass));

        String homeClass = getTextChild(element, "home");
        if (homeClass != null)
            ejbComponent.setHomeInterfaceClass(resolveClass(homeClass));

        String localClass = getTextChild(element, "local");
        if (localClass != null)
            ejbComponent.setLocalInterfaceClass(resolveClass(localClass));

        String localHomeClass = getTextChild(element, "local-home");
        if (localHomeClass != null)
            ejbComponent.setLocalHomeInterfaceClass(resolveClass(localHomeClass));

        // The verifiers run before handleBean, so at this point they see the component settings
        // and classes but none of the operations.
        sessionBeanVerifier.verifyGeneralSettings(ejbComponent);
        sessionBeanVerifier.verifyTransactionTypeSettings(ejbComponent);

        // The ejbTimeout operation is added before the interface operations. It is skipped when
        // the implementation class is not a javax.ejb.TimedObject.
        handleEjbTimeoutOperation(ejbComponent, sessionBeanVerifier);

        // handleBean creates the home, remote, local-home and local operations. For stateless
        // beans it also adds the implicit create and the service endpoint operations.
        handleBean(ejbComponent);
    }

    public void visitEntity(final Element element)
    {
        final EjbEntityComponent entityComponent;

        // The ejb-name is read once. It names the component, and for CMP entities without an
        // abstract-schema-name it also supplies the default schema name.
        String ejbName = getTextChild(element, "ejb-name");
        if (log.isDebugEnabled())
            log.debug(new StringBuffer("Visiting ").append(ejbName).toString());

        // The persistence type chooses between a bean-managed and a container-managed entity. Only
        // the CMP branch gets the CMP field, primary key and table layout handling further down.
        if (EjbEntityComponent.PERSISTENCE_TYPE_BEAN.equals(getTextChild(element, "persistence-type")))
        {
            entityComponent = factory.createEjbBmpEntityComponent();
        }
        else if (EjbEntityComponent.PERSISTENCE_TYPE_CONTAINER.equals(getTextChild(element, "persistence-type")))
        {
            EjbCmpEntityComponent c = factory.createEjbCmpEntityComponent();
            entityComponent = c;

            // Without an abstract-schema-name, the part of the ejb-name after its last dot is
            // used. For example, "shop.Order" gives "Order", and a name without a dot is used
            // whole because lastIndexOf returns -1.
            String schemaName = getTextChild(element, "abstract-schema-name");
            if (schemaName == null)
                schemaName = ejbName.substring(ejbName.lastIndexOf(".") + 1);
            c.setAbstractSchemaName(schemaName);
        }
        else
        {
            // An unknown or missing persistence type is not rejected: it is logged as a warning
            // and handled as bean-managed persistence.
            log.warn(new StringBuffer("Unexpected persistence type: \"").append(
                    getTextChild(element, "persistence-type")).append("\", defaulting to bean managed").toString());
            entityComponent = factory.createEjbBmpEntityComponent();
        }

        ejbJar.addModelElement(entityComponent);

        if (log.isDebugEnabled())
            log.debug(new StringBuffer("Component name: ").append(ejbName).toString());
        entityComponent.setName(ejbName);
        entityComponent.setDisplayName(getTextChild(element, "display-name"));
        entityComponent.setDescription(getTextChild(element, "description"));

        String txScope = getTextChild(element, "transaction-scope");
        if (txScope == null || txScope.equals(""))
            txScope = EjbComponent.TX_SCOPE_DISTRIBUTED;
        entityComponent.setTransactionScope(txScope);

        // Reentrant is true only for the text "true" in any letter case. A missing element or any
        // other text gives false.
        String reentrant = getTextChild(element, "reentrant");
        entityComponent.setReentrant(reentrant != null && reentrant.equalsIgnoreCase("true"));

        entityComponent.setImplementationClass(resolveClass(getTextChild(element, "ejb-class")));

        String remoteClass = getTextChild(element, "remote");
        if (remoteClass != null)
            entityComponent.setRemoteInterfaceClass(resolveClass(remoteClass));

        String homeClass = getTextChild(element, "home");
        if (homeClass != null)
            entityComponent.setHomeInterfaceClass(resolveClass(homeClass));

        String localClass = getTextChild(element, "local");
        if (localClass != null)
            entityComponent.setLocalInterfaceClass(resolveClass(localClass));

        String localHomeClass = getTextChild(element, "local-home");
        if (localHomeClass != null)
            entityComponent.setLocalHomeInterfaceClass(resolveClass(localHomeClass));

        // The declared primary key class drives all the key handling below: it is compared with
        // the type of a simple key field, its public fields define a compound key, and
        // java.lang.Object selects a generated key.
        Class pkClass = resolveClass(getTextChild(element, "prim-key-class"));
        entityComponent.setPrimarykeyClass(pkClass);

        entityBeanVerifier.verifyGeneralSettings(entityComponent);
        entityBeanVerifier.verifyPersistenceSettings(entityComponent);

        handleEjbTimeoutOperation(entityComponent, entityBeanVerifier);

        // handleBean runs before the CMP fields are created, so the operations exist even when the
        // key handling below reports errors.
        handleBean(entityComponent);

        if (entityComponent instanceof EjbCmpEntityComponent)
        {
            EjbCmpEntityComponent entity = (EjbCmpEntityComponent) entityComponent;

            // An explicit cmp-version is used as given. Without one, the version is looked for on
            // the document's version attribute and then in the doctype public id.
            String cmp_version = getTextChild(element, "cmp-version");
            if (cmp_version == null)
            {
                // It was unspecified in the element. Without a version
                // attribute on the document it is derived from the doctype.
                String docVersion = element.getOwnerDocument().getDocumentElement().getAttribute("version");
                if (docVersion == null || docVersion.length() == 0)
                {
                    String publicId = element.getOwnerDocument().getDoctype().getPublicId();

                    // A public id that contains "2." or "2_" selects CMP version 2, and any other
                    // public id selects version 1. For example, "...JavaBeans 2.0//EN" gives
                    // CMP_VERSION_2.
                    if (publicId.indexOf("2.") != -1 || publicId.indexOf("2_") != -1)
                    {
                        cmp_version = EjbCmpEntityComponent.CMP_VERSION_2;
                    }
                    else
                    {
                        cmp_version = EjbCmpEntityComponent.CMP_VERSION_1;
                    }
                }
            }
            else
            {
                // The explicit value is interned, so it refers to the JVM's canonical instance of
                // that string.
                cmp_version = cmp_version.intern();
            }

            if (log.isDebugEnabled())
                log.debug(new StringBuffer("CMP version: ").append(cmp_version).toString());

            entity.setCMPVersion(cmp_version);

            boolean anyErrors = false;
            boolean usesAutoKey = false;

            // handleCmpField creates each field on this entity and determines its Java type. The
            // map then finds the fields by name for the key checks. If two fields share a name,
            // the later one replaces the earlier in the map, but both remain on the entity.
            Element[] cmp_fields = getChildren(element, "cmp-field");
            // To make look up by name easy
            HashMap<String, CMPField> cmpFieldsByName = new HashMap<String, CMPField>();

            for (int i = 0; i < cmp_fields.length; i++)
            {
                CMPField f = handleCmpField(cmp_fields[i], cmp_version);
                cmpFieldsByName.put(f.getName(), f);
            }

            String primkey_field = getTextChild(element, "primkey-field");

            if (log.isDebugEnabled())
                log.debug(new StringBuffer("primkey-field: ").append(primkey_field).toString());

            // A non-empty primkey-field marks a simple key: a single CMP field, chosen by name,
            // whose type has to equal the declared prim-key-class.
            if (primkey_field != null && primkey_field.length() > 0)
            {
                if (log.isDebugEnabled())
                    log.debug(new StringBuffer("Simple primary key, field \"").append(primkey_field).append("\"")
                            .toString());
                CMPField[] pkfield = new CMPField[1];
                pkfield[0] = (CMPField) cmpFieldsByName.get(primkey_field);

                // The comparison is by Class identity, so a primitive field type and its wrapper
                // do not match. For example, an int field with a java.lang.Integer key class is
                // reported as an error.
                if (!pkClass.equals(pkfield[0].getType()))
                {
                    entityBeanVerifier.addError(new StringBuffer(
                            "Type of PK field does not match declared type (").append(pkClass).append("/").append(
                            pkfield[0].getType()).append(")").toString(), entity);
                    anyErrors = true;
                }

                entity.setPrimaryKey(pkfield);

                entity.setPrimaryKeyIsSimple(true);
            }
            else if (pkClass != null)
            {
                // Assume complex primary key
                if (pkClass != getObjectClass())
                {
                    // Sanity check for complex primary keys:
                    Field[] pkFields = pkClass.getFields();
                    // A compound key takes the public fields of the key class, inherited ones
                    // included, as Class.getFields returns them. Each one needs a CMP field with
                    // the same name and the same type.
                    CMPField[] pkfields = new CMPField[pkFields.length];

                    for (int i = 0; i < pkFields.length; i++)
                    {
                        if (log.isDebugEnabled())
                            log.debug(new StringBuffer("Complex primary key, field ").append(i).append("/").append(
                                    pkFields.length).append(" : ").append(pkFields[i].getName()).toString());

                        // The lookup is by the key class field name, so "orderId" in the key class
                        // needs a cmp-field whose field-name is "orderId".
                        pkfields[i] = (CMPField) cmpFieldsByName.get(pkFields[i].getName());
                        if (pkfields[i] == null)
                        {
                            entityBeanVerifier.addError(new StringBuffer("No CMP field matching primary key class field \"")
                                    .append(pkFields[i].getName()).append("\"").toString(), entity);

                            anyErrors = true;

                            // Enable/allow further processing of this
                            // "broken"
                            // bean...
                            pkfields[i] = handleCmpField(cmp_fields[i], cmp_version);
                        }
                        else if (!pkFields[i].getType().equals(pkfields[i].getType()))
                        {
                            // A field found under the right name but with a different type is
                            // reported, and the matched CMP field is still kept as a key part.
                            entityBeanVerifier.addError(new StringBuffer(
                                    "Type of PK field does not match declared type (").append(pkFields[i].getType())
                                    .append("/").append(pkfields[i].getType()).append(")").toString(), entity);
                            anyErrors = true;
                        }
                    }
                    // The key array keeps the order of the key class fields as returned by
                    // reflection.
                    entity.setPrimaryKey(pkfields);
                    entity.setPrimaryKeyIsSimple(false);
                }
                else
                {
                    // The key type is java.lang.Object, so the key is only
                    // specified at runtime; an auto generated field is used.
                    if (log.isDebugEnabled())
                        log.debug("Postponed specification of primary key");

                    // With java.lang.Object as the key class, a synthetic int field named AUTO_PK
                    // is created and becomes a simple key. usesAutoKey later marks its table field
                    // as auto-increment.
                    usesAutoKey = true;

                    CMPField autokey_field = factory.createCMPField();
                    entity.addModelElement(autokey_field);

                    autokey_field.setName("AUTO_PK");
                    autokey_field.setDescription("Auto generated PK field");
                    autokey_field.setType(int.class);

                    CMPField[] autokeys =
                    { autokey_field };
                    entity.setPrimaryKey(autokeys);
                    entity.setPrimaryKeyIsSimple(true);
                }
            }
            else
            {
                // Neither a primkey-field nor a prim-key-class was given, so only the error is
                // recorded and no primary key is set.
                entityBeanVerifier.addError(new StringBuffer("Primary key field or type not specified for ").append(
                        entityComponent.getName()).toString(), entityComponent);
            }

            // Any key error from the checks above skips the whole table layout, so a broken bean
            // gets no TableLayout or TableKey.
            if (!anyErrors) // Don't add any more stuff if there is any faults
            {
                // The table gets the entity's abstract schema name as both its schema name and its
                // table name.
                TableLayout table = factory.createTableLayout();
                entity.addModelElement(table);
                table.setAbstractSchemaName(entity.getAbstractSchemaName());
                table.setName(entity.getAbstractSchemaName());

                // Populate the corresponding table layout information
                CMPField[] cmpFields = entity.getCMPFields();
                Map<String, TableField> tableFieldsByName = new HashMap<String, TableField>();

                // Each CMP field gets one table field with the same name, the same mangled name
                // and the same Java type. The link is kept in both directions: the table holds the
                // field, and the CMP field holds the table field.
                for (int i = 0; i < cmpFields.length; i++)
                {
                    TableField tf = factory.createTableField();
                    tf.setName(cmpFields[i].getName());
                    tf.setMangledName(cmpFields[i].getName());
                    tf.setJavaType(cmpFields[i].getType());

                    table.addModelElement(tf);

                    tableFieldsByName.put(tf.getName(), tf);

                    cmpFields[i].addTableField(tf);
                }

                // The table's own primary key is a TableKey whose target table is this same table.
                // createForeignKey later copies the key classes of other tables from such keys.
                TableKey tableKey = factory.createTableKey();
                tableKey.setTargetTable(table);
                table.setPrimaryKey(tableKey);

                // Key fields are found again by name among the new table fields. Null entries in
                // the key array are skipped instead of being added.
                CMPField[] cmpPk = entity.getPrimaryKey();

                if (cmpPk != null)
                {
                    for (int i = 0; i < cmpPk.length; i++)
                    {
                        if (cmpPk[i] != null)
                        {
                            TableField tf = (TableField) tableFieldsByName.get(cmpPk[i].getName());

                            if (usesAutoKey)
                            {
                                tf.setAutoIncrement(true);
                            }
                            tableKey.addField(tf);
                        }
                    }
                }

                // A simple key stores the key class as its simple class, and a compound key stores
                // it as its compound class. createForeignKey copies both values into every foreign
                // key that points to this table.
                if (entity.getPrimaryKeyIsSimple())
                {
                    tableKey.setSimplePrimaryKeyClass(pkClass);
                }
                else
                {
                    tableKey.setCompoundPrimaryKeyClass(pkClass);
                }
            }
        }
    }

    public void visitMessageDriven(final Element element)
    {
        // Message-driven beans have no session type or persistence type. The component is added to
        // the jar at once and then filled in from the child elements.
        final EjbMessageDrivenComponent ejbComponent = factory.createEjbMessageDrivenComponent();

        ejbJar.addModelElement(ejbComponent);

        ejbComponent.setName(getTextChild(element, "ejb-name"));
        ejbComponent.setDisplayName(getTextChild(element, "display-name"));
        ejbComponent.setDescription(getTextChild(element, "description"));
        ejbComponent.setTransactionType(getTextChild(element, "transaction-type"));

        String txScope = getTextChild(element, "transaction-scope");
        if (txScope == null || txScope.equals(""))
            txScope = EjbComponent.TX_SCOPE_DISTRIBUTED;
        ejbComponent.setTransactionScope(txScope);

        // Without messaging-type the bean defaults to javax.jms.MessageListener, which decides the
        // operations created below.
        String messagingType = getTextChildTrim(element, "messaging-type");
        if (messagingType != null)
            ejbComponent.setMessagingType(resolveClass(messagingType));
        else
            ejbComponent.setMessagingType(getMessageListenerClass());

        // A non-empty message-destination-type becomes an activation config property named
        // destinationType. An empty value adds nothing.
        String destType = getTextChildTrim(element, "message-destination-type");
        if (destType != null && destType.length() > 0)
        {
            ActivationConfigProperty messageDestinationType = factory.createActivationConfigProperty();
            messageDestinationType.setName("destinationType");
            messageDestinationType.setValue(destType);
            ejbComponent.addModelElement(messageDestinationType);
        }

        String destLink = getTextChildTrim(element, "message-destination-link");
        if (destLink != null && destLink.length() > 0)
            ejbComponent.setMessageDestinationLink(destLink);

        ejbComponent.setImplementationClass(resolveClass(getTextChild(element, "ejb-class")));

        // The selector is stored as a messageSelector property whenever the element is present.
        // Unlike the destination type, an empty selector is still added.
        String selector = getTextChild(element, "message-selector");
        if (selector != null)
        {
            ActivationConfigProperty selectorProp = factory.createActivationConfigProperty();
            selectorProp.setName("messageSelector");
            selectorProp.setValue(selector);
            ejbComponent.addModelElement(selectorProp);
        }

        // Every public method of the messaging type, inherited ones included, becomes one
        // operation linked to its Method. For MessageListener that is onMessage. No home, remote
        // or business flags are set on these operations.
        Method[] messagingTypeMethods = ejbComponent.getMessagingType().getMethods();

        for (int i = 0; i < messagingTypeMethods.length; i++)
        {
            EjbOperation ejbOperation = factory.createEjbOperation();

            ejbOperation.setName(messagingTypeMethods[i].getName());
            ejbOperation.setSelector(d.createMethodSelector(messagingTypeMethods[i]));

            ejbOperation.setEjbComponent(ejbComponent);
            ejbOperation.setMethod(messagingTypeMethods[i]);

            ejbComponent.addModelElement(ejbOperation);
        }

        handleEjbTimeoutOperation(ejbComponent, messageDrivenBeanVerifier);

        // An acknowledge-mode element becomes an acknowledgeMode property, added after the
        // destination and selector properties.
        String acknowledgeMode = getTextChildTrim(element, "acknowledge-mode");

        if (acknowledgeMode != null)
        {
            ActivationConfigProperty acknowledgeModeProp = factory.createActivationConfigProperty();
            acknowledgeModeProp.setName("acknowledgeMode");
            acknowledgeModeProp.setValue(acknowledgeMode);
            ejbComponent.addModelElement(acknowledgeModeProp);
        }

        // Entries under activation-config are appended after the properties taken from the other
        // elements. A name such as destinationType can therefore appear as two separate
        // properties.
        Element anElement = getChild(element, "activation-config");

        if (anElement != null)
        {
            Element[] propElements = getChildren(anElement, "activation-config-property");

            for (int i = 0; i < propElements.length; i++)
            {
                Element propElement = propElements[i];

                ActivationConfigProperty prop = factory.createActivationConfigProperty();

                prop.setName(getTextChildTrim(propElement, "activation-config-property-name"));
                prop.setValue(getTextChildTrim(propElement, "activation-config-property-value"));
                ejbComponent.addModelElement(prop);
            }
        }

        // The verifiers run last, so they see all operations and properties of the bean.
        messageDrivenBeanVerifier.verifyGeneralSettings(ejbComponent);
        messageDrivenBeanVerifier.verifyTransactionTypeSettings(ejbComponent);
    }

    public void visitSecurityIdentity(final Element element)
    {
        // The security-identity element sits inside a bean element, and that parent's ejb-name
        // locates the component.
        final EjbComponent comp = getEjbComponentByName(getTextChild(getParent(element), "ejb-name"));

        Element run_as = getChild(element, "run-as");

        if (run_as != null)
        {
            String role_name = getTextChild((run_as), "role-name");
            // Roles are looked up in the model, so a run-as role is found only if its
            // security-role was visited earlier. Otherwise only the error is logged and no
            // identity is set.
            SecurityRole role = getSecurityRoleByName(role_name);

            if (role == null)
            {
                log.error(new StringBuffer("No security-role matching role-name \"").append(role_name).append(
                        "\" used in security-identity").toString());
            }
            else
            {
                comp.setRunAsIdentity(role);
            }
        }
    }

    public void visitQuery(Element element)
    {
        final Query query = factory.createQuery();

        // The parent of a query element is the entity element, and the lookup asks for a CMP
        // entity by its ejb-name.
        final EjbCmpEntityComponent comp = getEjbCmpEntityComponentByName(getTextChild(getParent(element), "ejb-name"));

        comp.addModelElement(query);

        query.setDescription(getTextChild(element, "description"));
        query.setEJBQLExpression(getTextChild(element, "ejb-ql"));

        // Only "Remote" in any letter case makes the result type remote. A missing element or any
        // other value gives a local result type.
        final String resultType = getTextChild(element, "result-type-mapping");
        if ((resultType != null) && resultType.equalsIgnoreCase("Remote"))
        {
            query.setResultTypeLocal(false);
        }
        else
        {
            query.setResultTypeLocal(true);
        }

        final Element queryMethod = getChild(element, "query-method");
        final String queryMethodName = getTextChild(queryMethod, "method-name");
        final String[] queryParams = getTextChildren(getChild(queryMethod, "method-params"), "method-param");
        // The selector built from the method name and the parameter type names serves as both the
        // query signature and the query name.
        final String signature = d.createMethodSelector(queryMethodName, queryParams);

        query.setSignature(signature);
        query.setName(signature);

        // Finder queries are resolved on the remote home interface first and then on the local
        // home. The query keeps a null method when neither declares it.
        if (queryMethodName.startsWith("find"))
        {
            final Class homeInterface = comp.getHomeInterfaceClass();
            final Class localHomeInterface = comp.getLocalHomeInterfaceClass();
            Method method = null;

            if (homeInterface != null)
            {
                method = factory.resolveMethod(homeInterface.getName(), queryMethodName, queryParams);
            }

            if ((method == null) && (localHomeInterface != null))
            {
                method = factory.resolveMethod(localHomeInterface.getName(), queryMethodName, queryParams);
            }

            if (method == null)
            {
                log.warn(new StringBuffer("Could not locate method ").append(signature).append(" on ").append(
                        homeInterface != null ? homeInterface.getName() : null).append("/").append(
                        localHomeInterface != null ? localHomeInterface.getName() : null).toString());
            }

            query.setQueryMethod(method);
        }
        else if (queryMethodName.startsWith("ejbSelect"))
        {
            // ejbSelect methods are declared on the bean implementation class rather than on a
            // home interface, so they are resolved there.
            final Class ejbImpl = comp.getImplementationClass();

            query.setQueryMethod(factory.resolveMethod(ejbImpl.getName(), queryMethodName, queryParams));
        }
        else
        {
            // Any other method name is logged as an error. The query stays on the component with
            // its expression and signature but without a query method.
            log
                    .error(new StringBuffer("method-name in query-method definition must start with ").append(
                            "\"find\" or \"ejbSelect\", was: \"").append(queryMethodName).append("\"").toString());
        }
    }

    public void visitMethodPermission(final Element actElement)
    {
        // Every method element is resolved through resolveMethod. An unresolvable bean makes
        // resolveMethod return null, and that element is then skipped.
        final Element[] methodElements = getChildren(actElement, "method");

        // An unchecked child makes all the selected operations callable without any role, and the
        // role-name children are not read in that case.
        final boolean noAuthRequired = getChild(actElement, "unchecked") != null;

        if (noAuthRequired)
        {
            for (int i = 0; i < methodElements.length; i++) // For all methods
            {
                final EjbOperation[] ops = resolveMethod(methodElements[i], null);
                if (ops != null)
                {
                    for (int j = 0; j < ops.length; j++)
                    {
                        ops[j].setUnchecked(true);
                    }
                }
            }
        }
        else
        {
            // Otherwise each listed role is added to each selected operation. A role that is not
            // declared is logged and skipped, and the remaining roles are still applied.
            final String[] role_names = getTextChildren(actElement, "role-name");

            for (int i = 0; i < role_names.length; i++) // For all roles
            {
                final SecurityRole role = getSecurityRoleByName(role_names[i]);

                if (role != null)
                {
                    for (int j = 0; j < methodElements.length; j++) // For
                    // all
                    // methods
                    {
                        // The method elements are resolved again for each role, so with two roles
                        // and three methods resolveMethod runs six times.
                        final EjbOperation[] operations = resolveMethod(methodElements[j], null);

                        if (operations != null)
                        {
                            for (int k = 0; k < operations.length; k++) // For
                            // all
                            // operations
                            {
                                operations[k].addSecurityRole(role);
                            }
                        }
                    }
                }
                else
                {
                    log.error(new StringBuffer("No security-role matching role-name \"").append(role_names[i]).append(
                            "\" used in method-permission").toString());
                }
            }
        }

    }

    public void visitExcludeList(final Element actElement)
    {
        // The selected operations are marked as excluded. Unknown beans are skipped because
        // resolveMethod returns null for them.
        final Element[] methodElements = getChildren(actElement, "method");

        // Mark all relevant methods as excluded
        for (int i = 0; i < methodElements.length; i++)
        {
            final EjbOperation[] operations = resolveMethod(methodElements[i], null);

            if (operations != null)
            {
                for (int j = 0; j < operations.length; j++)
                {
                    operations[j].setExcluded(true);
                }
            }
        }
    }

    /**
     * Applies one trans-attribute to the operations chosen by each method element. The operations
     * are filtered so that the create and remove operations of session beans keep no attribute.
     */
    public void visitContainerTransaction(final Element actElement)
    {
        // Use trans-attribute to update the setting on each of the methods
        // selected
        // by the various <method> elements

        // Collect the transaction type
        final String ejbTxType = getTextChild(actElement, "trans-attribute");
        // Collect all the methods

        final Element[] methodElements = getChildren(actElement, "method");

        // Mark all relevant methods with the transaction type indicated as
        // "TransactionAttribute"
        for (int i = 0; i < methodElements.length; i++)
        {
            // The (optional) wildcard symbol if used instead of the name
            // specifies
            // that the methodsettings are to be used for all calls on EJB
            // homes/remote beans
            final boolean explicitMethod = !"*".equals(getTextChild(methodElements[i], "method-name"));

            // For "Create" and "Remove", skip setting this value for session
            // beans

            final class SessionCreateRemovePredicate implements Predicate
            {
                /**
                 * The predicate is declared inside the loop so that it captures this iteration's
                 * explicitMethod value.
                 */
                public boolean eval(final Object object)
                {
                    final EjbOperation operation = (EjbOperation) object;

                    // The create and remove operations of session beans are filtered out. Those of
                    // entity beans are kept.
                    if ((operation.getEjbComponent() instanceof EjbSessionComponent)
                            && (operation.isCreateOperation() || operation.isRemoveOperation()))
                    {
                        // A warning is logged only for create operations named explicitly. A "*"
                        // wildcard drops them silently.
                        if (operation.isCreateOperation() && explicitMethod)
                            log.warn(new StringBuffer("Ignoring operation \"").append(operation.getName()).append(
                                    "\" in ").append("container-transaction element ").append(
                                    "for session component \"").append(operation.getEjbComponent().getName()).append(
                                    "\"").toString());
                        return false;
                    }

                    return true;
                }

                /**
                 * The base type returned here is EjbOperation, and it is cached in a static field
                 * on first use.
                 */
                public Class baseType()
                {
                    return ejbOperationClass != null ? ejbOperationClass
                            : (ejbOperationClass = bcl("com.obnefen.eas.api.metamodel.EjbOperation"));
                }
            }

            final EjbOperation[] ops = resolveMethod(methodElements[i], new SessionCreateRemovePredicate());

            // A null result means the bean could not be found, and the error was already logged.
            // The return ends the whole element, so the method elements after this one are not
            // processed.
            if (ops == null) // bad configuration spec. Error already posted
                return;
            else if (ops.length == 0)
            {
                // An empty match only logs a warning, and processing continues with the next
                // method element.
                log.warn(new StringBuffer("no matching method(s) for container-transaction ").append(
                        getTextChild(methodElements[i], "method-name")).append(" on ").append(
                        getTextChild(methodElements[i], "ejb-name")).append(" interface ").append(
                        getTextChild(methodElements[i], "method-intf")).toString());
            }

            // Each verifier is given every operation. The message from the code says only the
            // verifier whose rules apply should add errors.
            for (int j = 0; j < ops.length; j++)
            {
                // Set the operation to the desired transaction level
                ops[j].setTransactionAttribute(ejbTxType);

                // run some verification constraints on the tx type
                // (note only the one of the three containing any rules should
                // add any errors)
                sessionBeanVerifier.verifyContainerTransaction(ops[j]);
                entityBeanVerifier.verifyContainerTransaction(ops[j]);
                messageDrivenBeanVerifier.verifyContainerTransaction(ops[j]);
            }
        }
    }

    /**
     * Maps each ejb-relation element to the relation created for it, so that
     * visitEjbRelationshipRole can find its relation from the role element's parent. Entries are
     * never removed.
     */
    HashMap element2ejbRelation = new HashMap();

    public void visitEjbRelation(final Element actElement)
    {
        EjbRelation rel = factory.createEjbRelation();
        // The relation is added to the jar before its roles, and its roles are added to it later
        // by visitEjbRelationshipRole.
        ejbJar.addModelElement(rel);

        rel.setName(getTextChild(actElement, "ejb-relation-name"));
        rel.setDescription(getTextChild(actElement, "description"));

        getChildren(actElement, "ejb-relationship-role");
        // The relation element has to be visited before its roles, because the role visit reads
        // this map and uses the result without a null check.
        element2ejbRelation.put(actElement, rel);
    }

    public void visitEjbRelationshipRole(final Element actElement)
    {
        EjbRelation parentEjbRelation = (EjbRelation) element2ejbRelation.get(getParent(actElement));

        if (log.isDebugEnabled())
            log.debug(new StringBuffer("Parent ejbRelation: ").append(parentEjbRelation).toString());

        EjbRelationshipRole relationshipRole = factory.createEjbRelationshipRole();
        // The role becomes a child of its relation. The opposite-role lookup further down searches
        // only within that relation.
        parentEjbRelation.addModelElement(relationshipRole);

        relationshipRole.setName(getTextChild(actElement, "ejb-relationship-role-name"));
        relationshipRole.setDescription(getTextChild(actElement, "description"));
        relationshipRole.setCascadeDelete(getPresenseChild(actElement, "cascade-delete"));
        relationshipRole.setMultiplicity(getTextChild(actElement, "multiplicity"));

        // The CMR field is optional. Its type is resolved only when the cmr-field-type text is
        // non-empty.
        Element cmrFieldElement = getChild(actElement, "cmr-field");
        if (cmrFieldElement != null)
        {
            relationshipRole.setFieldName(getTextChild(cmrFieldElement, "cmr-field-name"));

            String cmrFieldType = getTextChild(cmrFieldElement, "cmr-field-type");
            if (cmrFieldType != null && cmrFieldType.length() > 0)
                relationshipRole.setFieldType(resolveClass(cmrFieldType));
        }

        Element sourceElement = getChild(actElement, "relationship-role-source");

        // The role source must be a CMP entity named by relationship-role-source. The role is
        // registered on that entity and points back to it.
        EjbCmpEntityComponent entityBean = getEjbCmpEntityComponentByName(getTextChild(sourceElement, "ejb-name"));
        entityBean.addEjbRelationshipRole(relationshipRole);

        relationshipRole.setRoleSource(entityBean);

        // When the role already reports an opposite role, both roles are known and the
        // representations are set in the else branch. Otherwise the relation is searched for
        // another role.
        EjbRelationshipRole oppositeRole = relationshipRole.getOppositeRole();

        if (oppositeRole == null)
        {
            // Use the model lookup functionality to find what other role is
            // related to this one.

            final class OppositeRolePredicate implements Predicate
            {
                public boolean eval(final Object object)
                {
                    // The predicate accepts any relationship role in the relation other than this
                    // one.
                    if (object instanceof EjbRelationshipRole && object != relationshipRole)
                        return true;
                    else
                        return false;
                }

                public Class baseType()
                {
                    return ejbRelationshipRoleClass != null ? ejbRelationshipRoleClass
                            : (ejbRelationshipRoleClass = bcl("com.obnefen.eas.api.metamodel.EjbRelationshipRole"));
                }
            }

            oppositeRole = (EjbRelationshipRole) modelBuilder.modelLookup(new OppositeRolePredicate(),
                    parentEjbRelation);

            if (oppositeRole == null)
                log.error("\"other\" role not defined!");
        }
        else
        // Set representation this time because both roles defined
        {
            if (log.isDebugEnabled())
                log.debug(new StringBuffer("Initializing second role,  ").append(relationshipRole.getMultiplicity())
                        .append(" to ").append(oppositeRole.getMultiplicity()).toString());

            // The multiplicities decide where the link is stored. Many-to-many uses a junction
            // table on both sides. One-to-many puts the foreign key on the opposite role.
            // Many-to-one and one-to-one put it on this role. Case does not matter, and any other
            // pair leaves the representations unset.
            if (relationshipRole.getMultiplicity().equalsIgnoreCase(EjbRelationshipRole.MULTIPLICITY_MANY)
                    && oppositeRole.getMultiplicity().equalsIgnoreCase(EjbRelationshipRole.MULTIPLICITY_MANY))
            {
                relationshipRole.setRepresentation("junctionTable");
                oppositeRole.setRepresentation("junctionTable");
            }
            else if (relationshipRole.getMultiplicity().equalsIgnoreCase(EjbRelationshipRole.MULTIPLICITY_ONE)
                    && oppositeRole.getMultiplicity().equalsIgnoreCase(EjbRelationshipRole.MULTIPLICITY_MANY))
            {
                relationshipRole.setRepresentation("none");
                oppositeRole.setRepresentation("foreignKey");
            }
            else if (relationshipRole.getMultiplicity().equalsIgnoreCase(EjbRelationshipRole.MULTIPLICITY_MANY)
                    && oppositeRole.getMultiplicity().equalsIgnoreCase(EjbRelationshipRole.MULTIPLICITY_ONE))
            {
                relationshipRole.setRepresentation("foreignKey");
                oppositeRole.setRepresentation("none");
            }
            else if (relationshipRole.getMultiplicity().equalsIgnoreCase(EjbRelationshipRole.MULTIPLICITY_ONE)
                    && oppositeRole.getMultiplicity().equalsIgnoreCase(EjbRelationshipRole.MULTIPLICITY_ONE))
            {
                relationshipRole.setRepresentation("foreignKey");
                oppositeRole.setRepresentation("none");
            }
        }

        // We represent only 1-1 and N-1(only 1-N if there is a back reference)
        // relationships, other ones require "management" tables.
        // note that the check is done from the perspective of
        // relationshipRole.

        {
            // The source and destination entities come from the two roles. The steps below are
            // seen from this role's side only.
            EjbCmpEntityComponent src = relationshipRole.getRoleSource();
            EjbCmpEntityComponent dst = oppositeRole.getRoleSource();

            // Without a destination entity no representation is created, and the method returns
            // after logging.
            if (dst == null)
            {
                log.error(new StringBuffer("Unknown relation destination for ").append(src.getName()).append(
                        ", role ").append(relationshipRole.getName()).toString());
                return;
            }

            if (log.isDebugEnabled())
                log.debug(new StringBuffer("Role ").append(relationshipRole.getName()).append(" (").append(
                        src.getName()).append(") has multiplicity '").append(relationshipRole.getMultiplicity())
                        .append("', destination role ").append(oppositeRole.getName()).append(" (").append(
                                dst.getName()).append(") has multiplicity '").append(
                                oppositeRole.getMultiplicity()).append("', role rep.: ").append(
                                relationshipRole.getRepresentation()).toString());

            // Check if the relationship role indicates that this is a "real"
            // relationship. If not,
            // it means the relationship is established in the "other" bean
            // using some sort of management table
            if (relationshipRole.getRepresentation() == "foreignKey")
            {
                // Add the TableKey into the TableLayout
                ForeignKeyRelationRep rep = factory.createForeignKeyRelationRep();
                // A foreign key representation stores, in the source entity's table, a key that
                // points to the destination entity's table.
                parentEjbRelation.addModelElement(rep);

                rep.setTableKey(createForeignKey(src.getTableLayout(), dst));
            }
            else if (relationshipRole.getRepresentation() == "junctionTable"
                    && parentEjbRelation.getRepresentation() == null)
            {
                // The junction table is created only while the relation reports no representation,
                // so the two roles of a many-to-many relation do not each add one.
                JXTableRelationRep rep = factory.createJXTableRelationRep();
                parentEjbRelation.addModelElement(rep);

                TableLayout tab = factory.createTableLayout();
                // The table name joins the source table, both CMR field names and the destination
                // table with underscores. For example, Order, items, orders and Item give
                // "Order_items_orders_Item".
                tab.setName(src.getTableLayout().getName() + "_" + relationshipRole.getFieldName() + "_"
                        + relationshipRole.getOppositeRole().getFieldName() + "_" + dst.getTableLayout().getName());

                rep.addModelElement(tab);

                // The junction table gets two foreign keys, one to each side. Their fields copy
                // the names and types of each side's primary key fields.
                TableKey src_key = createForeignKey(tab, src);
                TableKey dst_key = createForeignKey(tab, dst);

                TableKey[] keys =
                { src_key, dst_key }; // create an array of TableKey elements
                rep.setTableKeys(keys);
            }
        }
    }

    /**
     * Builds a key on the from table that points to the to entity's table. For each primary key
     * field of the target it adds a new table field with the same name and Java type, both to the
     * table and to the key.
     */
    protected TableKey createForeignKey(final TableLayout from, final EjbCmpEntityComponent to)
    {
        CMPField[] targetPks = to.getPrimaryKey();

        // A target without primary key fields is only logged, and the key is still created with no
        // fields.
        if (targetPks.length == 0)
            log.error(new StringBuffer("No primary key for CMP entity component \"").append(to.getName()).append("\"")
                    .toString());

        TableKey tableKey = factory.createTableKey(); // create an empty foreign key

        // The key is added to the from table first and then pointed at the target table.
        from.addModelElement(tableKey);

        tableKey.setTargetTable(to.getTableLayout()); // now, we know where
        // the foreign key points

        for (int i = 0; i < targetPks.length; i++) // make room for the same
        // fields as in the targetTable
        {
            if (log.isDebugEnabled())
                log.debug(new StringBuffer("Adding field ").append(targetPks[i].getName()).append(": ").append(
                        targetPks[i].getType().getName()).append(" to ").append(from.getName()).toString());

            TableField tf = factory.createTableField();

            tf.setName(targetPks[i].getName()); // we use the same name for
            // the fields, makes life easier
            tf.setJavaType(targetPks[i].getType()); // and the same type too,
            // this simplifies
            // generation.

            from.addModelElement(tf); // First add the field to the model

            tableKey.addField(tf); // and then to the foreign key
            // relationship
        }

        // Both the simple and the compound key class are copied from the target table's primary
        // key. The target entity must therefore already have its table layout from visitEntity.
        TableKey targetTableKey = to.getTableLayout().getPrimaryKey(); // also
        // insert
        // special
        // key
        // settings
        tableKey.setSimplePrimaryKeyClass(targetTableKey.getSimplePrimaryKeyClass());
        tableKey.setCompoundPrimaryKeyClass(targetTableKey.getCompoundPrimaryKeyClass());

        return tableKey;
    }

    public void visitResourceRef(final Element actElement)
    {
        ResourceReference ref = factory.createResourceReference();

        // The parent of resource-ref is the bean element. Its ejb-name is interned before the
        // lookup.
        EjbComponent comp = getEjbComponentByName(getTextChild(getParent(actElement), "ejb-name").intern());

        comp.addModelElement(ref);

        // The name, type, authorization and sharing scope are read trimmed, and the description is
        // read as is.
        ref.setName(getTextChildTrim(actElement, "res-ref-name"));

        ref.setDescription(getTextChild(actElement, "description"));
        ref.setType(getTextChildTrim(actElement, "res-type"));

        ref.setAuthorization(getTextChildTrim(actElement, "res-auth"));

        ref.setSharingScope(getTextChildTrim(actElement, "res-sharing-scope"));
    }

    public void visitSecurityRole(final Element actElement)
    {
        // Roles become children of the jar. Role lookups in the permission, identity and reference
        // visits find a role only after it has been created here.
        SecurityRole secRole = factory.createSecurityRole();
        ejbJar.addModelElement(secRole);
        secRole.setName(getTextChild(actElement, "role-name"));

        if (log.isDebugEnabled())
            log.debug(new StringBuffer("Added SecurityRole ").append(secRole.getName()).toString());
        secRole.setDescription(getTextChild(actElement, "description"));
    }

    public void visitSecurityRoleRef(final Element actElement)
    {
        // A security-role-ref maps the role name used in the bean code to a declared role through
        // role-link.
        EjbComponent comp = getEjbComponentByName(getTextChild(getParent(actElement), "ejb-name"));

        SecurityRole role = getSecurityRoleByName(getTextChild(actElement, "role-link"));

        if (role == null)
        {
            log.error(new StringBuffer("Undeclared security role \"").append(
                    getTextChild(actElement, "role-link")).append("\" used in security-role-ref").toString());
        }
        else
        {
            // The mapping is keyed by role-name and points to the role that role-link names.
            comp.addSecurityRoleMapping(getTextChild(actElement, "role-name"), role);
        }
    }

    public void visitMessageDrivenDestination(final Element actElement)
    {
        // The parent bean is cast to a message-driven component. This element is expected only
        // inside message-driven beans.
        EjbMessageDrivenComponent comp = (EjbMessageDrivenComponent) getEjbComponentByName(getTextChild(
                getParent(actElement), "ejb-name"));

        // The destination type and the subscription durability become activation config
        // properties, in the same form visitMessageDriven uses for its other properties.
        String destType = getTextChildTrim(actElement, "destination-type");
        if (destType != null)
        {
            ActivationConfigProperty prop = factory.createActivationConfigProperty();
            prop.setName("destinationType");
            prop.setValue(destType);
            comp.addModelElement(prop);
        }

        String duration = getTextChildTrim(actElement, "subscription-durability");
        if (duration != null)
        {
            ActivationConfigProperty prop = factory.createActivationConfigProperty();
            prop.setName("subscriptionDurability");
            prop.setValue(duration);
            comp.addModelElement(prop);
        }
    }

    public void visitResourceEnvRef(final Element actElement)
    {
        // A resource-env-ref is stored as a ResourceReference with only a name, a type and a
        // description. Its name is trimmed and interned.
        ResourceReference reference = factory.createResourceReference();

        EjbComponent comp = getEjbComponentByName(getTextChild(getParent(actElement), "ejb-name"));
        comp.addModelElement(reference);

        reference.setDescription(getTextChild(actElement, "description"));
        reference.setName(getTextChildTrim(actElement, "resource-env-ref-name").intern());
        reference.setType(getTextChildTrim(actElement, "resource-env-ref-type"));
    }

    public void visitEnvEntry(final Element actElement)
    {
        // An env-entry is attached to the enclosing bean. Its type and value are stored as the raw
        // text of the elements.
        EnvironmentEntry envEntry = factory.createEnvironmentEntry();

        EjbComponent comp = getEjbComponentByName(getTextChild(getParent(actElement), "ejb-name"));
        comp.addModelElement(envEntry);

        envEntry.setName(getTextChild(actElement, "env-entry-name"));
        envEntry.setDescription(getTextChild(actElement, "description"));
        envEntry.setType(getTextChild(actElement, "env-entry-type"));

        envEntry.setValue(getTextChild(actElement, "env-entry-value"));
    }

    public void visitEjbRef(final Element actElement)
    {
        // A remote EJB reference records the home and remote interface names as text, without
        // resolving them to classes.
        EjbReference ref = factory.createEjbReference();

        EjbComponent comp = getEjbComponentByName(getTextChild(getParent(actElement), "ejb-name"));
        comp.addModelElement(ref);

        ref.setLocal(false);
        ref.setName(getTextChild(actElement, "ejb-ref-name"));
        ref.setDescription(getTextChild(actElement, "description"));
        ref.setType(getTextChild(actElement, "ejb-ref-type"));

        ref.setHomeName(getTextChild(actElement, "home"));
        ref.setRemoteName(getTextChild(actElement, "remote"));
        ref.setEjbLinkName(getTextChild(actElement, "ejb-link"));
    }

    public void visitEjbLocalRef(final Element actElement)
    {
        // A local EJB reference records the local-home and local names instead. The local flag
        // tells the two kinds of reference apart.
        EjbReference ref = factory.createEjbReference();

        EjbComponent comp = getEjbComponentByName(getTextChild(getParent(actElement), "ejb-name"));
        comp.addModelElement(ref);

        ref.setLocal(true);
        ref.setName(getTextChild(actElement, "ejb-ref-name"));
        ref.setDescription(getTextChild(actElement, "description"));
        ref.setType(getTextChild(actElement, "ejb-ref-type"));

        ref.setLocalHomeName(getTextChild(actElement, "local-home"));
        ref.setLocalName(getTextChild(actElement, "local"));
        ref.setEjbLinkName(getTextChild(actElement, "ejb-link"));
    }

    // Helper methods.

    public CMPField handleCmpField(final Element element, final String cmp_version)
    {
        // Make a new CMP field
        final CMPField field = factory.createCMPField();

        // Find the bean component containing this field
        final EjbCmpEntityComponent bean = getEjbCmpEntityComponentByName(getTextChild(getParent(element), "ejb-name"));

        // Add the CMP field to the bean
        bean.addModelElement(field);

        // Creates a CMP field on the enclosing entity and derives its Java type from the bean
        // class. It is given the entity's cmp version, because CMP 1.x uses public fields and
        // later versions use getters.
        final String fieldName = getTextChild(element, "field-name");

        field.setName(fieldName);
        field.setDescription(getTextChild(element, "description"));

        // Only an exact CMP_VERSION_1 match takes the field path. A null or any other version
        // takes the getter path.
        if (EjbCmpEntityComponent.CMP_VERSION_1.equals(cmp_version))
        {
            // Determine the type of the field by examining the type of the
            // field on the bean implementation class.
            // (The field should have the same name as the CMP field)
            try
            {
                // For CMP 1.x the bean class must declare a public field with the CMP field's
                // name. getField also accepts public inherited fields.
                field.setType(bean.getImplementationClass().getField(fieldName).getType());
            }
            catch (NoSuchFieldException e)
            {
                // A missing field is logged, and the CMP field is returned without a type.
                log.error(new StringBuffer("Could not find field ").append(fieldName)
                        .append(" on CMP-1.x bean class ").append(bean.getImplementationClass().getName()).toString());
            }
            catch (NullPointerException e)
            {
                // We presume the implementation class has been logged to be
                // missing
            }
        }
        else
        // This automatically includes all cases where the
        // cmp-version is undefined/unspecified
        {
            try
            {
                // From CMP 2.x on, the type is the return type of the public no-argument getter.
                // For a field named price, that is get followed by the capitalized name.
                final Class implClass = bean.getImplementationClass();

                if (implClass == null)
                {
                    log.error(new StringBuffer("component ").append(bean.getName()).append(
                            " has no implementation class").toString());
                }
                else
                {
                    // Use the return value of the "getname" method declared on
                    // the bean implementation to determine the type.
                    field.setType(implClass.getMethod("get" + StringUtil.capitalize(fieldName)).getReturnType());
                }
            }
            catch (NoSuchMethodException e)
            {
                // A missing getter is logged and the field keeps no type. Any other exception from
                // this lookup is logged generically below.
                log.error(new StringBuffer("Could not find method get").append(StringUtil.capitalize(fieldName)).append(" on ")
                        .append(bean.getImplementationClass()).toString());
            }
            catch (Exception e)
            {
                log.error("handleCmpField", e);
            }
        }
        if (log.isDebugEnabled())
            log.debug(new StringBuffer("Field type: ").append(field.getType()).toString());

        // The field is returned even when no type could be found, so callers comparing types must
        // handle that case.
        return field;
    }

    /**
     * Adds an ejbTimeout operation for beans whose class implements javax.ejb.TimedObject. The
     * operation's method is the bean's ejbTimeout(javax.ejb.Timer).
     */
    protected void handleEjbTimeoutOperation(final EjbComponent ejbComponent,
            final com.obnefen.eas.modelbuilder.a.BeanVerifier verifier)
    {
        final Class implClass = ejbComponent.getImplementationClass();
        Method ejbHomeCreate = null;

        // Every caller sets the implementation class before this call. A null class stops the
        // visit with IllegalStateException.
        if (implClass == null)
            throw new IllegalStateException("ejbComponent.getImplementationClass()==null");

        // Only beans implementing TimedObject get an ejbTimeout operation
        if (!getTimedObjectClass().isAssignableFrom(implClass))
        {
            return;
        }

        try
        {
            if (implClass != null)
                ejbHomeCreate = implClass.getMethod("ejbTimeout", new Class[]
                { getTimerClass() });
        }
        catch (NoSuchMethodException nsme)
        {
            // A missing ejbTimeout method is reported to the verifier for the bean kind. The
            // operation is still added, with a null method.
            verifier.addError(new StringBuffer("Could not find method ").append(
                    "\"ejbTimeout(javax.ejb.Timer)\" on ").append(implClass).toString(), ejbComponent);
        }

        EjbOperation opCreate = factory.createEjbOperation();
        opCreate.setName("ejbTimeout");
        // The selector is the fixed string "ejbTimeout(javax.ejb.Timer)", which method elements
        // must use to select this operation by parameters.
        opCreate.setSelector("ejbTimeout(javax.ejb.Timer)");
        opCreate.setEjbComponent(ejbComponent);
        opCreate.setMethod(ejbHomeCreate);

        ejbComponent.addModelElement(opCreate);
    }

    /**
     * Turns the methods of each declared interface into operations, each linked to its matching
     * bean method. The home and remote flags record the interface: home and remote for Home,
     * remote only for Remote, home only for LocalHome, neither for Local. resolveMethod selects
     * operations by these flags.
     */
    public void handleBean(final EjbComponent ejbComponent)
    {
        Map<String, Method> homeMethods = null;
        Method method = null;

        // ///////////////////////////////////////////
        // Collect all home interface methods
        final Class homeInterface = ejbComponent.getHomeInterfaceClass();

        // A missing interface gives an empty map, so its loop creates nothing.
        if (homeInterface == null)
            homeMethods = new HashMap<String, Method>();
        else
            homeMethods = d.collectMethodSelectors(homeInterface);

        for (String selector : homeMethods.keySet())
        {
            method = homeMethods.get(selector);
            String methodName = method.getName();
            Class[] parameters = method.getParameterTypes();

            if (log.isDebugEnabled())
                log.debug(new StringBuffer("Home op selector: \"").append(selector).append("\"").toString());
            EjbOperation ejbHomeMethod = factory.createEjbOperation();

            // Each home operation keeps the interface method itself as well as the bean method
            // found for it.
            ejbHomeMethod.setHomeOperation(true);
            ejbHomeMethod.setRemoteOperation(true);
            ejbHomeMethod.setHomeInterfaceMethod(method);

            // Home methods are sorted by name prefix. Names starting with create are creates and
            // those starting with find are finders, and both are matched on the bean with the
            // prefix ejb. For example, findByName becomes ejbFindByName.
            if (methodName.startsWith("create"))
            {
                ejbHomeMethod.setCreateOperation(true);
            }
            else if (methodName.startsWith("find"))
            {
                ejbHomeMethod.setFindOperation(true);
            }
            else if (selector.equals("getEJBMetaData()") || selector.equals("getHomeHandle()"))
            {
                /*
                 * They are not part of the "normal" generation, and results in
                 * errors because there is no ejbHomeX equivalent on beans.
                 */
                continue;
            }
            else if (selector.equals("remove(javax.ejb.Handle)"))
            {
                // Both home remove variants are matched to a parameterless ejbRemove on the bean,
                // which is why their parameters are replaced by an empty array.
                ejbHomeMethod.setRemoveOperation(true);

                // normalize to ejbRemove()
                parameters = new Class[]
                {};
            }
            else if (selector.equals("remove(java.lang.Object)"))
            {
                ejbHomeMethod.setRemoveOperation(true);

                // normalize to ejbRemove()
                parameters = new Class[]
                {};
            }
            else
            {
                ejbHomeMethod.setBusinessOperation(true);
            }

            String prefix;

            // Any other home method is a business method and is matched with the prefix ejbHome.
            // For example, countAll() is looked up as ejbHomeCountAll().
            if (ejbHomeMethod.isBusinessOperation())
                prefix = "ejbHome";
            else
                prefix = "ejb";

            ejbHomeMethod.setName(methodName);
            ejbHomeMethod.setSelector(selector);
            ejbHomeMethod.setEjbComponent(ejbComponent);
            ejbHomeMethod.setMethod(getMatchingEjbMethod(ejbComponent, methodName, parameters, prefix));

            ejbComponent.addModelElement(ejbHomeMethod);
        }

        // ////////////////////////////////////////////
        // Collect all remote interface methods
        final Class remoteInterface = ejbComponent.getRemoteInterfaceClass();
        Map<String, Method> remoteMethods = null;

        if (remoteInterface == null)
            remoteMethods = new HashMap<String, Method>();
        else
            remoteMethods = d.collectMethodSelectors(remoteInterface);

        for (String selector : remoteMethods.keySet())
        {
            method = remoteMethods.get(selector);

            String prefix = null;

            if (log.isDebugEnabled())
                log.debug(new StringBuffer("Remote op selector: \"").append(selector).append("\"").toString());

            EjbOperation ejbRemoteMethod = factory.createEjbOperation();
            ejbRemoteMethod.setHomeOperation(false);
            ejbRemoteMethod.setRemoteOperation(true);

            // These javax.ejb.EJBObject methods get no operation. The operation created just above
            // is simply dropped.
            if (selector.equals("getEJBHome()") || selector.equals("getHandle()")
                    || selector.equals("getPrimaryKey()") || selector.equals("isIdentical(javax.ejb.EJBObject)"))
            {
                continue;
            }

            // remove() maps to ejbRemove. Remote business methods keep a null prefix, so the bean
            // method must have the same name and parameters.
            if (selector.equals("remove()"))
            {
                ejbRemoteMethod.setRemoveOperation(true);
                prefix = "ejb";
            }
            else if (selector.equals("getEJBLocalHome()") || selector.equals("isIdentical(javax.ejb.EJBLocalObject)"))
            {
                // These methods are special and should not be part of normal
                // generation. They also do not have ejbSelect counterparts.

                continue;
            }
            else
            {
                ejbRemoteMethod.setBusinessOperation(true);
            }

            ejbRemoteMethod.setName(method.getName());
            ejbRemoteMethod.setSelector(selector);
            ejbRemoteMethod.setEjbComponent(ejbComponent);
            // The bean method is looked up with the interface method's own name and parameter
            // types.
            ejbRemoteMethod.setMethod(getMatchingEjbMethod(ejbComponent, method.getName(), method.getParameterTypes(),
                    prefix));

            ejbComponent.addModelElement(ejbRemoteMethod);
        }

        // /////////////////////////////////////////////
        // Collect all local home interface methods
        final Class localHomeInterface = ejbComponent.getLocalHomeInterfaceClass();
        Map<String, Method> localHomeMethods = null;

        if (localHomeInterface == null)
            localHomeMethods = new HashMap<String, Method>();
        else
            localHomeMethods = d.collectMethodSelectors(localHomeInterface);

        for (String selector : localHomeMethods.keySet())
        {
            method = localHomeMethods.get(selector);
            String methodName = method.getName();
            Class[] parameters = method.getParameterTypes();

            if (log.isDebugEnabled())
                log.debug(new StringBuffer("LocalHome op selector: \"").append(selector).append("\"").toString());

            EjbOperation ejbLocalHomeMethod = factory.createEjbOperation();
            ejbLocalHomeMethod.setHomeOperation(true);
            ejbLocalHomeMethod.setRemoteOperation(false);
            ejbLocalHomeMethod.setHomeInterfaceMethod(method);

            if (methodName.startsWith("create"))
            {
                ejbLocalHomeMethod.setCreateOperation(true);
            }
            else if (methodName.startsWith("find"))
            {
                ejbLocalHomeMethod.setFindOperation(true);
            }
            else
            {
                // Local home methods follow the home rules. The only remove variant handled is
                // remove(java.lang.Object), which is matched to a parameterless ejbRemove.
                if (selector.equals("remove(java.lang.Object)"))
                {
                    ejbLocalHomeMethod.setRemoveOperation(true);

                    // normalize to ejbRemove()
                    parameters = new Class[]
                    {};
                }
                else
                {
                    ejbLocalHomeMethod.setBusinessOperation(true);
                }
            }

            String prefix;

            if (ejbLocalHomeMethod.isBusinessOperation())
                prefix = "ejbHome";
            else
                prefix = "ejb";

            ejbLocalHomeMethod.setName(methodName);
            ejbLocalHomeMethod.setSelector(selector);
            ejbLocalHomeMethod.setEjbComponent(ejbComponent);
            ejbLocalHomeMethod.setMethod(getMatchingEjbMethod(ejbComponent, methodName, parameters, prefix));

            ejbComponent.addModelElement(ejbLocalHomeMethod);
        }

        // /////////////////////////////////////////////
        // Collect all local interface methods
        final Class localInterface = ejbComponent.getLocalInterfaceClass();
        Map<String, Method> localMethods = null;

        if (localInterface == null)
            localMethods = new HashMap<String, Method>();
        else
            localMethods = d.collectMethodSelectors(localInterface);

        for (String selector : localMethods.keySet())
        {
            method = localMethods.get(selector);

            String prefix = null;

            if (log.isDebugEnabled())
                log.debug(new StringBuffer("Remote op selector: \"").append(selector).append("\"").toString());

            EjbOperation ejbLocalMethod = factory.createEjbOperation();
            ejbLocalMethod.setHomeOperation(false);
            ejbLocalMethod.setRemoteOperation(false);

            // These javax.ejb.EJBLocalObject methods get no operation, just like their remote
            // counterparts.
            if (selector.equals("getEJBLocalHome()") || selector.equals("getPrimaryKey()")
                    || selector.equals("isIdentical(javax.ejb.EJBLocalObject)"))
            {
                // These methods are special and should not be part of normal
                // generation. They also do not have ejbSelect counterparts.

                continue;
            }
            else if (selector.equals("remove()"))
            {
                ejbLocalMethod.setRemoveOperation(true);
                prefix = "ejb";
            }
            else
            {
                ejbLocalMethod.setBusinessOperation(true);
            }

            ejbLocalMethod.setName(method.getName());
            ejbLocalMethod.setSelector(selector);
            ejbLocalMethod.setEjbComponent(ejbComponent);
            ejbLocalMethod.setMethod(getMatchingEjbMethod(ejbComponent, method.getName(), method.getParameterTypes(),
                    prefix));

            ejbComponent.addModelElement(ejbLocalMethod);
        }

        // /////////////////////////////////////////////
        // Stateless session beans: implicit create() and service endpoint methods
        if (ejbComponent instanceof EjbStatelessSessionComponent)
        {
            // Stateless beans always get a local-home create() operation matched to a
            // parameterless ejbCreate on the bean, whether or not any interface declares create.
            EjbOperation opCreate = factory.createEjbOperation();
            opCreate.setHomeOperation(true);
            opCreate.setRemoteOperation(false);
            opCreate.setCreateOperation(true);
            opCreate.setName("create");
            opCreate.setSelector("create()");
            opCreate.setEjbComponent(ejbComponent);
            // The empty parameter array together with the prefix ejb selects ejbCreate().
            opCreate.setMethod(getMatchingEjbMethod(ejbComponent, "create", new Class[]
            {}, "ejb"));

            ejbComponent.addModelElement(opCreate);

            // The service endpoint methods become business operations flagged remote but not home.
            // A "Remote" method-intf therefore selects them together with the remote interface
            // operations.
            final Class serviceEndpoint = ((EjbStatelessSessionComponent) ejbComponent).getServiceEndpointClass();
            Map<String, Method> serviceEndpointMethods = null;

            if (serviceEndpoint == null)
                serviceEndpointMethods = new HashMap<String, Method>();
            else
                serviceEndpointMethods = d.collectMethodSelectors(serviceEndpoint);

            for (String selector : serviceEndpointMethods.keySet())
            {
                method = serviceEndpointMethods.get(selector);

                String prefix = null;

                if (log.isDebugEnabled())
                    log.debug(new StringBuffer("Service Endpoint op selector: \"").append(selector).append("\"")
                            .toString());

                EjbOperation ejbServiceEndpointMethod = factory.createEjbOperation();
                ejbServiceEndpointMethod.setHomeOperation(false);
                ejbServiceEndpointMethod.setRemoteOperation(true);
                ejbServiceEndpointMethod.setBusinessOperation(true);

                ejbServiceEndpointMethod.setName(method.getName());
                ejbServiceEndpointMethod.setSelector(selector);
                ejbServiceEndpointMethod.setEjbComponent(ejbComponent);
                ejbServiceEndpointMethod.setMethod(getMatchingEjbMethod(ejbComponent, method.getName(), method
                        .getParameterTypes(), prefix));

                ejbComponent.addModelElement(ejbServiceEndpointMethod);
            }
        }
    }

    /**
     * Finds the bean class method that implements an interface method. With a prefix, the name
     * becomes the prefix followed by the capitalized name, as in ejb plus Create. Without a
     * prefix, the name is used unchanged.
     */
    protected Method getMatchingEjbMethod(EjbComponent ejbComponent, String methodName, Class[] parameters,
            String prefix)
    {
        if (prefix != null)
            methodName = prefix + StringUtil.capitalize(methodName);

        Method method = null;

        // Find method on bean class
        try
        {
            final Class implClass = ejbComponent.getImplementationClass();

            // Class.getMethod matches only public methods, including inherited ones, with exactly
            // these parameter types. A null implementation class returns null without logging.
            if (implClass != null)
                method = implClass.getMethod(methodName, parameters);
        }
        catch (NoSuchMethodException nsme)
        {
            // CMP finders have no ejbFind method on the bean, since the container implements them,
            // so their absence is not reported.
            if (methodName.startsWith("ejbFind") && ejbComponent instanceof EjbCmpEntityComponent)
            {
                // Pattern recognized. So skip further error reporting...
            }

            else
            {

                // For the log message the selector is rebuilt from the parameter class names, for
                // example ejbCreate with java.lang.String.
                String parameterNames[] = new String[parameters.length];

                for (int i = 0; i < parameterNames.length; i++)
                {
                    parameterNames[i] = parameters[i].getName();
                }

                log.error(new StringBuffer("Could not find method \"").append(
                        d.createMethodSelector(methodName, parameterNames)).append("\" on ").append(
                        ejbComponent.getImplementationClass()).toString());
            }
        }

        // Null is returned when no matching method exists. Callers store it as the operation's
        // method.
        return method;
    }

    /**
     * Components are looked up by ejb-name and EjbComponent type through the model builder. The
     * Class is cached in a static field.
     */
    protected EjbComponent getEjbComponentByName(final String ejbName)
    {
        return (EjbComponent) modelBuilder.modelLookup(ejbName, ejbComponentClass != null ? ejbComponentClass
                : (ejbComponentClass = bcl("com.obnefen.eas.api.metamodel.EjbComponent")));
    }

    /**
     * The same lookup, restricted to CMP entity components. The query, CMP field and relationship
     * role visits use it.
     */
    protected EjbCmpEntityComponent getEjbCmpEntityComponentByName(final String ejbName)
    {
        return (EjbCmpEntityComponent) modelBuilder.modelLookup(ejbName,
                ejbCmpEntityComponentClass != null ? ejbCmpEntityComponentClass
                        : (ejbCmpEntityComponentClass = bcl("com.obnefen.eas.api.metamodel.EjbCmpEntityComponent")));
    }

    /**
     * Finds a relation by name, using the same lookup with EjbRelation as the type.
     */
    protected EjbRelation getRelationByName(final String relationName)
    {
        return (EjbRelation) modelBuilder.modelLookup(relationName, ejbRelationClass != null ? ejbRelationClass
                : (ejbRelationClass = bcl("com.obnefen.eas.api.metamodel.EjbRelation")));
    }

    /**
     * Finds a declared role by name. The result is null handling is done by each caller, which
     * logs an error when no role is found.
     */
    protected SecurityRole getSecurityRoleByName(final String roleName)
    {
        return (SecurityRole) modelBuilder.modelLookup(roleName, securityRoleClass != null ? securityRoleClass
                : (securityRoleClass = bcl("com.obnefen.eas.api.metamodel.SecurityRole")));
    }

    /**
     * Selects the operations of the bean named in a method element. method-intf narrows them by
     * the home and remote flags, the name and parameters match them, and extraCriteria filters
     * them further. The result is null only when the bean cannot be found. An empty array means no
     * operation matched.
     */
    protected EjbOperation[] resolveMethod(final Element methodElement, final Predicate extraCriteria)
    {
        final EjbComponent comp = getEjbComponentByName(getTextChild(methodElement, "ejb-name"));

        ArrayList<EjbOperation> arr = new ArrayList<EjbOperation>();
        String method_interface = getTextChild(methodElement, "method-intf");
        String method_name = getTextChild(methodElement, "method-name");
        String[] method_params = null;
        Element paramsElement = getChild(methodElement, "method-params");

        if (comp == null)
        {
            log.error(new StringBuffer("Could not find bean with name ").append(
                    getTextChild(methodElement, "ejb-name")).toString());
            return null;
        }

        // Without method-params, method_params stays null and matching is by name only. An empty
        // method-params element gives an array and so forces exact selector matching.
        if (paramsElement != null)
            method_params = getTextChildren(paramsElement, "method-param");

        EjbOperation[] ops = null;

        if ("Home".equals(method_interface))
        {
            final class HomeOperationPredicate implements Predicate
            {
                public boolean eval(final Object object)
                {
                    if (object instanceof EjbOperation && ((EjbOperation) object).isHomeOperation()
                            && ((EjbOperation) object).isRemoteOperation())
                        return true;
                    else
                        return false;
                }

                public Class baseType()
                {
                    return ejbOperationClass != null ? ejbOperationClass
                            : (ejbOperationClass = bcl("com.obnefen.eas.api.metamodel.EjbOperation"));
                }
            }

            // Home selects operations that are both home and remote, and Remote selects remote
            // operations that are not home.
            ops = comp.getOperations(new HomeOperationPredicate());
        }
        else if ("Remote".equals(method_interface))
        {
            final class RemoteOperationPredicate implements Predicate
            {
                public boolean eval(final Object object)
                {
                    if (object instanceof EjbOperation && !((EjbOperation) object).isHomeOperation()
                            && ((EjbOperation) object).isRemoteOperation())
                        return true;
                    else
                        return false;
                }

                public Class baseType()
                {
                    return ejbOperationClass != null ? ejbOperationClass
                            : (ejbOperationClass = bcl("com.obnefen.eas.api.metamodel.EjbOperation"));
                }
            }

            ops = comp.getOperations(new RemoteOperationPredicate());
        }
        else if ("LocalHome".equals(method_interface))
        {
            final class LocalHomeOperationPredicate implements Predicate
            {
                public boolean eval(final Object object)
                {
                    if (object instanceof EjbOperation && ((EjbOperation) object).isHomeOperation()
                            && !((EjbOperation) object).isRemoteOperation())
                        return true;
                    else
                        return false;
                }

                public Class baseType()
                {
                    return ejbOperationClass != null ? ejbOperationClass
                            : (ejbOperationClass = bcl("com.obnefen.eas.api.metamodel.EjbOperation"));
                }
            }

            // LocalHome selects home operations that are not remote, and Local selects operations
            // that are neither.
            ops = comp.getOperations(new LocalHomeOperationPredicate());
        }
        else if ("Local".equals(method_interface))
        {
            final class LocalOperationPredicate implements Predicate
            {
                public boolean eval(final Object object)
                {
                    if (object instanceof EjbOperation && !((EjbOperation) object).isHomeOperation()
                            && !((EjbOperation) object).isRemoteOperation())
                        return true;
                    else
                        return false;
                }

                public Class baseType()
                {
                    return ejbOperationClass != null ? ejbOperationClass
                            : (ejbOperationClass = bcl("com.obnefen.eas.api.metamodel.EjbOperation"));
                }
            }
            ops = comp.getOperations(new LocalOperationPredicate());
        }
        else
        {
            // A missing or unrecognized method-intf selects from all operations of the component.
            ops = comp.getOperations();
        }

        for (int j = 0; j < ops.length; j++)
        {
            // "*" takes every operation that passes the filter. For example, "*" with method-intf
            // Home takes all remote home operations.
            if ("*".equals(method_name))
            {
                if (extraCriteria == null || extraCriteria.eval(ops[j]))
                    arr.add(ops[j]);
            }
            else if (method_params != null)
            {
                // With parameters, the whole selector must be equal. For example, "create" with
                // one java.lang.String parameter matches only the selector built from that name
                // and that parameter.
                String test_selector = d.createMethodSelector(method_name, method_params);
                if (ops[j].getSelector().equals(test_selector)
                        && (extraCriteria == null || extraCriteria.eval(ops[j])))
                    arr.add(ops[j]);
            }
            else
            {
                // Without parameters, every overload with that name matches.
                if (ops[j].getName().equals(method_name))
                {
                    if (extraCriteria == null || extraCriteria.eval(ops[j]))
                        arr.add(ops[j]);
                }
            }
        }

        EjbOperation[] ejbOps = new EjbOperation[arr.size()];
        arr.toArray(ejbOps);
        return ejbOps;
    }

    // Setter methods

    public void setEntityBeanVerifier(final com.obnefen.eas.modelbuilder.a.g entityBeanVerifier)
    {
        // The setters must be called before visiting begins, because the visit methods call the
        // verifiers without null checks.
        this.entityBeanVerifier = entityBeanVerifier;
    }

    public void setMessageDrivenBeanVerifier(final com.obnefen.eas.modelbuilder.a.h messageDrivenBeanVerifier)
    {
        this.messageDrivenBeanVerifier = messageDrivenBeanVerifier;
    }

    public void setSessionBeanVerifier(final com.obnefen.eas.modelbuilder.a.f sessionBeanVerifier)
    {
        this.sessionBeanVerifier = sessionBeanVerifier;
    }

    /**
     * These Class objects are loaded on first use through bcl and then kept in static fields.
     */
    private static Class objectClass;
    private static Class messageListenerClass;
    private static Class ejbOperationClass;
    private static Class ejbRelationshipRoleClass;
    private static Class timedObjectClass;
    private static Class timerClass;

    /**
     * These cache the model types passed to modelLookup by the lookup helpers.
     */
    private static Class ejbComponentClass;
    private static Class ejbCmpEntityComponentClass;
    private static Class ejbRelationClass;
    private static Class securityRoleClass;

    /**
     * Loads a class with Class.forName and turns a ClassNotFoundException into a
     * NoClassDefFoundError carrying the same message.
     */
    static Class bcl(String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clazz;
    }

    /**
     * java.lang.Object as a declared key class tells visitEntity to use the generated AUTO_PK key.
     */
    private static Class getObjectClass()
    {
        return objectClass != null ? objectClass : (objectClass = bcl("java.lang.Object"));
    }

    /**
     * The default messaging type when a message-driven bean declares none. Its public methods
     * become the bean's operations.
     */
    private static Class getMessageListenerClass()
    {
        return messageListenerClass != null ? messageListenerClass
                : (messageListenerClass = bcl("javax.jms.MessageListener"));
    }

    /**
     * handleEjbTimeoutOperation checks implementation classes against this type with
     * isAssignableFrom before adding an ejbTimeout operation.
     */
    private static Class getTimedObjectClass()
    {
        return timedObjectClass != null ? timedObjectClass
                : (timedObjectClass = bcl("javax.ejb.TimedObject"));
    }

    /**
     * The single parameter type used when looking up ejbTimeout on the bean class.
     */
    private static Class getTimerClass()
    {
        return timerClass != null ? timerClass : (timerClass = bcl("javax.ejb.Timer"));
    }
}
