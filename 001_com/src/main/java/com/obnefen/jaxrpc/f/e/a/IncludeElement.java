/*
 * Stores an include's schema location as text, plus a build flag. It extends the abstract base
 * rather than the container class, so it has no child-element methods.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

/**
 * Wrapper for the xsd:include element
 */
public class IncludeElement extends AbstractSchemaElement implements com.obnefen.jaxrpc.f.e.XSDInclude {

    protected String schemaLocation;
    /**
     * Starts false and changes only through setBuild.
     */
    protected boolean build = false;

    public IncludeElement() {
        schemaElementType = v.INCLUDE_TYPE;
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
