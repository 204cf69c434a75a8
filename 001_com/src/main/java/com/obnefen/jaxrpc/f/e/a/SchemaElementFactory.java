/*
 * Implements the factory interface by returning a fresh instance on every call, so the objects it
 * creates share no state. Most creators return classes whose constructors, shown alongside, set
 * the element type; the others return classes named by single letters. Only the schema creator
 * takes arguments, and it hands both form default strings straight to the Schema constructor,
 * where they are parsed.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.XSDFactory;
import com.obnefen.jaxrpc.f.NamespaceDeclaration;

public class SchemaElementFactory implements XSDFactory {

    public com.obnefen.jaxrpc.f.e.XSDAttribute createXSDAttribute() {
        return new Attribute();
    }

    public com.obnefen.jaxrpc.f.e.XSDAttributeGroup createXSDAttributeGroup() {
        return new AttributeGroup();
    }

    public com.obnefen.jaxrpc.f.e.ComplexContent createXSDComplexContent() {
        return new h();
    }

    public com.obnefen.jaxrpc.f.e.XSDSimpleContent createXSDSimpleContent() {
        return new SimpleContent();
    }

    public com.obnefen.jaxrpc.f.e.ComplexType createXSDComplexType() {
        return new i();
    }

    public com.obnefen.jaxrpc.f.e.XSDSimpleType createXSDSimpleType() {
        return new SimpleType();
    }

    public com.obnefen.jaxrpc.f.e.XSDElement createXSDElement() {
        return new j();
    }

    public com.obnefen.jaxrpc.f.e.XSDImport createXSDImport() {
        return new m();
    }

    public com.obnefen.jaxrpc.f.e.XSDInclude createXSDInclude() {
        return new IncludeElement();
    }

    public com.obnefen.jaxrpc.f.e.Restriction createXSDRestriction() {
        return new RestrictionElement();
    }

    /**
     * The strings are not checked here. In the Schema, null or anything other than qualified, in
     * any case, yields false.
     */
    public com.obnefen.jaxrpc.f.e.XSDSchema createXSDSchema(String elementFormDefaultValue, String attributeFormDefaultValue) {
        return new Schema(elementFormDefaultValue, attributeFormDefaultValue);
    }

    public com.obnefen.jaxrpc.f.e.Sequence createXSDSequence() {
        return new s();
    }

    public com.obnefen.jaxrpc.f.e.XSDAll createXSDAll() {
        return new AllElement();
    }

    public com.obnefen.jaxrpc.f.e.XSDEnumeration createXSDEnumeration() {
        return new EnumerationElement();
    }

    public com.obnefen.jaxrpc.f.e.XSDExtension createXSDExtension() {
        return new ExtensionElement();
    }

    /**
     * Unlike the other creators, this one instantiates a class from the parent package.
     */
    public NamespaceDeclaration createNamespaceDefinition() {
        return new com.obnefen.jaxrpc.f.g();
    }

    public com.obnefen.jaxrpc.f.e.XSDPattern createXSDPattern() {
        return new PatternElement();
    }

    public com.obnefen.jaxrpc.f.e.XSDList createXSDList() {
        return new ListElement();
    }

}
