/*
 * Abstract factory for each kind of schema model object, from attributes, groups and content
 * models to facets, imports and includes, plus namespace declarations. All creators but one take
 * no arguments, so callers set properties afterwards. Only createXSDSchema receives its target
 * namespace and schema location up front.
 */
package com.obnefen.jaxrpc.f.e;

import com.obnefen.jaxrpc.f.NamespaceDeclaration;

public interface XSDFactory {

	public XSDAttribute createXSDAttribute();

	public XSDAttributeGroup createXSDAttributeGroup();

	public ComplexContent createXSDComplexContent();

	public XSDSimpleContent createXSDSimpleContent();

	public ComplexType createXSDComplexType();

	public XSDSimpleType createXSDSimpleType();

	public XSDElement createXSDElement();

	public XSDImport createXSDImport();

	public XSDInclude createXSDInclude();

	public Restriction createXSDRestriction();

	public XSDSchema createXSDSchema(String targetNamespace, String schemaLocation);

	public Sequence createXSDSequence();

	public XSDAll createXSDAll();

	public XSDExtension createXSDExtension();

	public XSDEnumeration createXSDEnumeration();

	public NamespaceDeclaration createNamespaceDefinition();

	public XSDPattern createXSDPattern();

	public XSDList createXSDList();
}
