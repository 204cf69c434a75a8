/*
 * Holds the descriptor data of a resource adapter archive. Vendor, EIS type, version, licence flag
 * and adapter class are plain fields. Config properties, security permissions and the inbound and
 * outbound adapters are found among the element's children by type. Each lookup resolves its
 * interface by name once and keeps the Class in a static field shared by all instances. The two
 * adapters are also cached per instance after the first search that finds one. Visits reach this
 * connector first, then its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ConfigProperty;
import com.obnefen.eas.api.metamodel.Connector;
import com.obnefen.eas.api.metamodel.InboundResourceAdapter;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.OutboundResourceAdapter;
import com.obnefen.eas.api.metamodel.SecurityPermission;
import com.obnefen.eas.api.metamodel.TypePredicate;

import org.apache.log4j.Category;

public class ConnectorImpl extends J2EEModuleBase implements Connector {

    private static final Category log = Category.getInstance(ConnectorImpl.class);

    protected String vendorName;
    protected String eisType;
    protected String version;
    protected boolean licenseRequired = false;

    protected Class resourceAdapterClass;
    protected InboundResourceAdapter inboundResourceAdapter;
    protected OutboundResourceAdapter outboundResourceAdapter;

    /**
     * Lazily filled caches of interface Class objects, shared by every instance of this class;
     * null means the name has not been resolved yet.
     */
    static Class configPropertyClass;
    static Class securityPermissionClass;
    static Class inboundResourceAdapterClass;
    static Class outboundResourceAdapterClass;

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setEISType(String eisType) {
        this.eisType = eisType;
    }

    public String getEISType() {
        return eisType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setLicenseRequired(boolean licenseRequired) {
        this.licenseRequired = licenseRequired;
    }

    public boolean getLicenseRequired() {
        return licenseRequired;
    }

    /**
     * Collects the children matching ConfigProperty through the inherited selectModelElements;
     * nothing is cached, so each call searches again.
     */
    public ConfigProperty[] getConfigProperties() {
        Class klas = configPropertyClass;
        if (klas == null) {
            try {
                // The interface is resolved by name; a missing class surfaces as
                // NoClassDefFoundError carrying the original exception message.
                klas = Class.forName("com.obnefen.eas.api.metamodel.ConfigProperty");
            } catch (ClassNotFoundException ex) {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            // The store is unsynchronized, so concurrent first calls may each run the lookup and
            // then write the field.
            configPropertyClass = klas;
        }

        return (ConfigProperty[]) selectModelElements(new TypePredicate(klas), new ConfigProperty[0]);
    }

    /**
     * Matches on both name and type, so a child with the same name but another type is not
     * returned.
     */
    public ConfigProperty getConfigProperty(String name) {
        Class klas = configPropertyClass;
        if (klas == null) {
            try {
                klas = Class.forName("com.obnefen.eas.api.metamodel.ConfigProperty");
            } catch (ClassNotFoundException ex) {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            configPropertyClass = klas;
        }

        return (ConfigProperty) selectModelElement(new NameTypePredicate(name, klas));
    }

    public SecurityPermission[] getSecurityPermissions() {
        Class klas = securityPermissionClass;
        if (klas == null) {
            try {
                klas = Class.forName("com.obnefen.eas.api.metamodel.SecurityPermission");
            } catch (ClassNotFoundException ex) {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            securityPermissionClass = klas;
        }

        return (SecurityPermission[]) selectModelElements(new TypePredicate(klas), new SecurityPermission[0]);
    }

    /**
     * Fixed archive suffix for connector modules.
     */
    public String getArchivePostfix() {
        return ".rar";
    }

    /**
     * The visitor sees this connector before any of its children.
     */
    public void accept(MetaModelVisitor v) {
        v.visit(this);
        visitChildren(v);
    }

    public Class getResourceAdapterClass() {
        return resourceAdapterClass;
    }

    public void setResourceAdapterClass(Class resourceAdapterClass) {
        this.resourceAdapterClass = resourceAdapterClass;
    }

    /**
     * The search runs only while the field is null. A search that finds nothing is retried on the
     * next call, but once an adapter is found, later calls return it without searching again.
     */
    public InboundResourceAdapter getInboundResourceAdapter() {
        if (inboundResourceAdapter == null) {
            Class klas = inboundResourceAdapterClass;
            if (klas == null) {
                try {
                    klas = Class.forName("com.obnefen.eas.api.metamodel.InboundResourceAdapter");
                } catch (ClassNotFoundException ex) {
                    throw new java.lang.NoClassDefFoundError(ex.getMessage());
                }

                inboundResourceAdapterClass = klas;
            }

            inboundResourceAdapter = (InboundResourceAdapter) selectModelElement(new TypePredicate(klas));
        }

        return inboundResourceAdapter;
    }

    /**
     * Same caching as the inbound getter, using its own static Class field and instance field.
     */
    public OutboundResourceAdapter getOutboundResourceAdapter() {
        if (outboundResourceAdapter == null) {
            Class klas = outboundResourceAdapterClass;
            if (klas == null) {
                try {
                    klas = Class.forName("com.obnefen.eas.api.metamodel.OutboundResourceAdapter");
                } catch (ClassNotFoundException ex) {
                    throw new java.lang.NoClassDefFoundError(ex.getMessage());
                }

                outboundResourceAdapterClass = klas;
            }

            outboundResourceAdapter = (OutboundResourceAdapter) selectModelElement(new TypePredicate(klas));
        }

        return outboundResourceAdapter;
    }
}
