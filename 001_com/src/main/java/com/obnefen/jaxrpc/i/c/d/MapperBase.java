package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.JavaXMLTypeMapping;
import com.obnefen.jaxrpc.SoapXsdConstants;
import com.obnefen.jaxrpc.f.c_2;
import com.obnefen.jaxrpc.f.e.NamedJavaType;
import com.obnefen.jaxrpc.f.e.SchemaElement;
import com.obnefen.jaxrpc.f.e.XSDSchema;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.PrimitiveType;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Base of the mappers that turn one schema construct into a Java type. A mapper works inside one
 * schema and namespace; the mapper context gives it the type repository, the emitter and the
 * JAX-RPC mapping.
 */
public abstract class MapperBase {

    protected String namespaceURI;

    protected XSDSchema xsdSchema;

    private static final com.obnefen.jaxrpc.i.c.c.a nameMapper = new com.obnefen.jaxrpc.i.c.c.a();

    protected MapperBase(String namespaceURI, XSDSchema schema) {
        this.namespaceURI = namespaceURI;
        this.xsdSchema = schema;
    }

    public abstract JavaType mapType(SchemaElement element, MapperContext context, boolean isException);

    /**
     * Returns the schema construct whose name the Java type takes: a named type itself, or for an
     * anonymous type the element or attribute that declares it.
     */
    protected NamedJavaType getCalculateNameElement(NamedJavaType type) {
        if (type.getName() != null) {
            return type;
        }
        c_2 owner = ((SchemaElement) type).getOwner();
        while (owner != null) {
            if (owner instanceof NamedJavaType && ((NamedJavaType) owner).getName() != null) {
                return (NamedJavaType) owner;
            }
            owner = owner.getOwner();
        }
        return type;
    }

    /**
     * Looks the type up in the repository first and maps it from the schemas only when it is not
     * known yet.
     */
    protected JavaType resolveType(QName typeName, MapperContext context, boolean isException) {
        JavaType javaType = context.getTypeRepository().getType(typeName);
        if (javaType == null) {
            javaType = context.getTypesMapper().decodeType(typeName, namespaceURI, isException);
        }
        return javaType;
    }

    /**
     * As resolveType, for the type of an element. A nillable element of a primitive schema type
     * takes the wrapper class instead, which is the type of the SOAP encoded twin, e.g.
     * xsd:int gives java.lang.Integer.
     */
    protected JavaType resolveType(QName typeName, MapperContext context, boolean isNillable, boolean isException) {
        JavaType javaType = resolveType(typeName, context, isException);
        if (isNillable && javaType instanceof PrimitiveType
                && SoapXsdConstants.NSURI_SCHEMA_XSD.equals(typeName.getNamespaceURI())) {
            JavaType wrapper = context.getTypeRepository().getType(
                    new QName(SoapXsdConstants.NSURI_SOAP_ENCODING, typeName.getLocalPart()));
            if (wrapper != null) {
                javaType = wrapper;
            }
        }
        return javaType;
    }

    /**
     * Returns the java-xml-type-mapping of the JAX-RPC mapping for the schema type, or null when
     * there is no mapping or no entry for the type.
     */
    protected JavaXMLTypeMapping findJavaXMLTypeMapping(JavaWSDLMapping mapping, QName typeName) {
        if (mapping == null || typeName == null) {
            return null;
        }
        JavaXMLTypeMapping[] typeMappings = mapping.getJavaXMLTypeMappings();
        for (int i = 0; i < typeMappings.length; i++) {
            if (typeMappings[i].getRootTypeQName() != null
                    && typeName.equals(typeMappings[i].getRootTypeQName().asQName())) {
                return typeMappings[i];
            }
        }
        return null;
    }

    /**
     * The package of a generated class: the package of the class named in the type mapping if
     * there is one, else the package mapped to the namespace, else one derived from the namespace.
     */
    protected String calculatePackageName(Map namespace2Package, JavaXMLTypeMapping typeMapping, String namespace) {
        if (typeMapping != null && typeMapping.getJavaType() != null) {
            String className = typeMapping.getJavaType();
            int dot = className.lastIndexOf('.');
            return dot == -1 ? "" : className.substring(0, dot);
        }
        if (namespace2Package != null && namespace2Package.get(namespace) != null) {
            return (String) namespace2Package.get(namespace);
        }
        return nameMapper.getJavaPackageFromNamespace(namespace);
    }
}
