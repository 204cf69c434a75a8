package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.eas.api.metamodel.JavaXMLTypeMapping;
import com.obnefen.eas.api.metamodel.VariableMapping;
import com.obnefen.jaxrpc.SoapXsdConstants;
import com.obnefen.jaxrpc.f.e.NamedJavaType;
import com.obnefen.jaxrpc.f.e.v;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.util.JAXRPCQName;

import javax.xml.namespace.QName;

/**
 * Maps a schema element to its Java type.
 */
public class ElementMapper extends MapperBase {
	protected com.obnefen.jaxrpc.f.e.XSDElement element;

	/**
	 * Constructor for the ElementMapper object
	 *
	 * @param  a_namespaceURI  the namespace of the mapped schema
	 * @param  schema          the schema holding the element
	 */
	public ElementMapper(String a_namespaceURI, com.obnefen.jaxrpc.f.e.XSDSchema schema) {
		super(a_namespaceURI, schema);
	}

	/**
	 * Maps the given element to a Java type. Elements with maxOccurs above one are mapped to arrays.
	 *
	 * @return    the mapped type, or null if the element could not be mapped
	 */
	public JavaType mapType(com.obnefen.jaxrpc.f.e.SchemaElement elem, MapperContext mapperCtx, boolean isMappingRootType) {
		// Only plain elements are accepted; the cast to the element class below relies on this
		// check.
		if (elem.getSchemaElementType() != v.ELEMENT_TYPE) {
			throw new IllegalArgumentException("Specified schema element is not a element");
		}

		com.obnefen.jaxrpc.e.TypeRegistry typeRepos = mapperCtx.getTypeRepository();

		element = (com.obnefen.jaxrpc.f.e.XSDElement) elem;

		QName elemType = element.getType();
		// A nillable element is passed on as the "min occurs zero" flag when resolving its
		// declared type.
		boolean hasMinorOccursZero = element.isNillable();

		if (elemType != null) {
			JavaType javaType;

			javaType = resolveType(new JAXRPCQName(elemType, xsdSchema.getElementFormDefault()), mapperCtx, hasMinorOccursZero, isMappingRootType);

			// Any maxOccurs above one, including unbounded if it is reported as a large number,
			// wraps the resolved type in an array.
			if (element.getMaxOccurs() > 1) {
				javaType = cFactory.createArrayType(javaType, null);
			}

			return javaType;
		} else {
			JavaType result = null;

			com.obnefen.jaxrpc.f.e.SchemaElement[] children = element.getSchemaElements();

			// With no declared type, the element's type must come from an anonymous child
			// definition.
			if (children.length != 0) {
				// only the first child is mapped as the anonymous type
				switch (children[0].getSchemaElementType().getTypeValue()) {
					case 5:
						{
							result = new SimpleTypeMapper(namespaceURI, xsdSchema).
								mapType(children[0], mapperCtx, isMappingRootType);
							break;
						}

					case 6:
						{
							result = new ComplexTypeMapper(namespaceURI, xsdSchema).
								mapType(children[0], mapperCtx, isMappingRootType);
							break;
						}

					default:
						{
							// other kinds are not mapped
							break;
						}
				}

				// A null result from an unmapped child kind stays null and is never wrapped in an
				// array.
				if (element.getMaxOccurs() > 1 && result != null) {
					result = cFactory.createArrayType(result, null);
				}

				return result;
			} else {
				// An element with neither a type nor children maps to an Object array when
				// repeated, and to null otherwise.
				if (element.getMaxOccurs() > 1) {
					JavaType type = typeRepos.getType(com.obnefen.jaxrpc.SoapXsdConstants.XSD_OBJECT_ARRAY);

					return type;
				} else {
					return null;
				}
			}
		}
	}

	public com.obnefen.jaxrpc.i.b.Parameter mapParameter(NamedJavaType elem, MapperContext mapperCtx, JavaXMLTypeMapping javaXMLTypeMapping) {
		JavaType type;

		type = mapType((com.obnefen.jaxrpc.f.e.SchemaElement)elem, mapperCtx, false);

		String variableName = elem.getName().getLocalPart();

		if (javaXMLTypeMapping != null) {
			VariableMapping[] mappings = javaXMLTypeMapping.getVariableMappings();

			// No break, so when several mappings name the same XML element, the last one wins.
			for (int i = 0; i < mappings.length; i++) {
				String xmlElementName = mappings[i].getXMLElementName();
				if (xmlElementName != null && xmlElementName.equals(elem.getName().getLocalPart())) {
					variableName = mappings[i].getJavaVariableName();
				}
			}
		}

		// A mapping whose Java variable name is null or empty yields no parameter at all.
		if (variableName != null && variableName.length() != 0) {
			com.obnefen.jaxrpc.i.b.Parameter param = cFactory.createParameter(variableName, type);
			param.setNilable(((com.obnefen.jaxrpc.f.e.XSDElement) elem).isNillable());
			return param;
		} else {
			return null;
		}
	}
}
