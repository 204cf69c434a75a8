package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

/**
 * Wrapper for the xsd:import element.
 */
public class m extends AbstractSchemaElement implements com.obnefen.jaxrpc.f.e.XSDImport {

    /**
     * namespace and schemaLocation are stored as given. build starts false and only setBuild
     * changes it.
     */
    protected String namespace;
    protected String schemaLocation;
    protected boolean build = false;

    public m() {
        schemaElementType = v.IMPORT_TYPE;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setSchemaLocation(String schemaLocation) {
        this.schemaLocation = schemaLocation;
    }

    public String getSchemaLocation() {
        return schemaLocation;
    }

    public boolean isBuild() {
        return build;
    }

    public void setBuild(boolean build) {
        this.build = build;
    }

}
