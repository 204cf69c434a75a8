package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.a_2;
import com.obnefen.jaxrpc.f.e_2;

/**
 * Creates the schema model objects. Every call returns a new instance whose constructor has
 * already set its schema element type, so it can go straight to addSchemaElement.
 */
public class SchemaElementFactory implements a_2 {

    public com.obnefen.jaxrpc.f.e.f createXSDAttribute() {
        return new Attribute();
    }

    public com.obnefen.jaxrpc.f.e.r createXSDAttributeGroup() {
        return new AttributeGroup();
    }

    public com.obnefen.jaxrpc.f.e.c createXSDComplexContent() {
        return new h();
    }

    public com.obnefen.jaxrpc.f.e.n createXSDSimpleContent() {
        return new SimpleContent();
    }

    public com.obnefen.jaxrpc.f.e.b createXSDComplexType() {
        return new i();
    }

    public com.obnefen.jaxrpc.f.e.l createXSDSimpleType() {
        return new SimpleType();
    }

    public com.obnefen.jaxrpc.f.e.h createXSDElement() {
        return new j();
    }

    public com.obnefen.jaxrpc.f.e.j createXSDImport() {
        return new m();
    }

    public com.obnefen.jaxrpc.f.e.k createXSDInclude() {
        return new IncludeElement();
    }

    public com.obnefen.jaxrpc.f.e.e createXSDRestriction() {
        return new RestrictionElement();
    }

    /**
     * Only a value equal to "qualified", ignoring case, turns the matching form default on. Null
     * or any other string leaves it off.
     */
    public com.obnefen.jaxrpc.f.e.i createXSDSchema(String elementFormDefaultValue, String attributeFormDefaultValue) {
        return new Schema(elementFormDefaultValue, attributeFormDefaultValue);
    }

    public com.obnefen.jaxrpc.f.e.g createXSDSequence() {
        return new s();
    }

    public com.obnefen.jaxrpc.f.e.s createXSDAll() {
        return new AllElement();
    }

    public com.obnefen.jaxrpc.f.e.o createXSDEnumeration() {
        return new EnumerationElement();
    }

    public com.obnefen.jaxrpc.f.e.q createXSDExtension() {
        return new ExtensionElement();
    }

    /**
     * The returned object is the type that Schema.addNamespaceDefinition accepts, not a schema
     * element.
     */
    public e_2 createNamespaceDefinition() {
        return new com.obnefen.jaxrpc.f.g();
    }

    public com.obnefen.jaxrpc.f.e.p createXSDPattern() {
        return new PatternElement();
    }

    public com.obnefen.jaxrpc.f.e.m createXSDList() {
        return new ListElement();
    }

}
