package com.obnefen.jaxrpc.f.c;

import com.obnefen.jaxrpc.SoapXsdConstants;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.f.d.n;
import com.obnefen.jaxrpc.f.d.o;
import com.obnefen.jaxrpc.i.b.JavaType;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

/**
 * Holds the namespace-to-package map, type repository and types mapper shared by the data layers
 * that resolve WSDL parts to Java types.
 */
public class BaseDataLayer {
	protected Map ns2Pkg; // mappings from namespace to java package
	protected com.obnefen.jaxrpc.e.TypeRegistry typeRepos;
	protected com.obnefen.jaxrpc.i.c.d.a typesMapper;

    protected BaseDataLayer(com.obnefen.jaxrpc.i.c.d.a typesMapper) {
        this.typesMapper = typesMapper;
    }

    /**
     * Resolves a part's Java type from its type attribute, else its element attribute, and records
     * it on the part; throws if neither resolves.
     */
    protected JavaType getPartType(o part, boolean isInput) {
		JavaType javaType = null;

		if (part == null) {
			// A missing part maps to the void type rather than failing.
			return typeRepos.getType(SoapXsdConstants.XSD_VOID);
		}

		// Get the part type in java abstraction using xschema or the wsdl types
		String namespace = ((a_2) ((n) part.getOwner()).getOwner()).getTargetNamespace();
		QName qname = part.getType();
		if (qname != null) {
			// built-in schema and soap encoding types come from the type repository
			if (("http://www.w3.org/2001/XMLSchema".equals(qname.getNamespaceURI()))
				|| ("http://schemas.xmlsoap.org/soap/encoding/".equals(qname.getNamespaceURI()))) {
				javaType =
					typeRepos.getType(qname);
				part.setJavaType(javaType);
				if (isInput) {
					n op = (n) part.getOwner();
                    // For input parts the mapper's result replaces the repository type as the
                    // return value, but the part keeps the repository type.
                    javaType = typesMapper.mapSimpleException(part);

				}
			}
			else {
				// otherwise invoke the java type mapper module
				javaType = typesMapper.decodeType(qname, namespace, isInput);
				if (javaType != null) {
					part.setJavaType(javaType);
				}
				else {
					// The type attribute takes precedence, so an unresolvable type fails here even
					// if an element attribute exists.
					throw new JAXRPCException(
						"No type (simpleType or complexType) defined for the qname: "
							+ qname
							+ " of the wsdl part named "
							+ part.getName());
				}
			}
		}
		else {
			qname = part.getElementName();
			if (qname != null) {
				// invoke the java type mapper module for the element
				javaType = typesMapper.decodeElement(qname, namespace, isInput);
				if (javaType != null) {
					part.setJavaType(javaType);
				}
				else {
					throw new JAXRPCException(
						"No element defined for the qname: "
							+ qname
							+ " of the wsdl part named "
							+ part.getName());
				}
			}
			else {
				throw new JAXRPCException(
					"The wsdl part named: "
						+ part.getName()
						+ " has neither a type or an element attribute");
			}
		}

		return javaType;
	}

}
