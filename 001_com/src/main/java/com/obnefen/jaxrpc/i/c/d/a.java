package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.jaxrpc.e.TypeRegistry;
import com.obnefen.jaxrpc.f.e.NamedJavaType;
import com.obnefen.jaxrpc.f.e.SchemaElement;
import com.obnefen.jaxrpc.f.e.XSDAttribute;
import com.obnefen.jaxrpc.f.e.XSDElement;
import com.obnefen.jaxrpc.f.e.XSDSchema;
import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.UserException;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.c.a.b;
import com.obnefen.jaxrpc.util.JAXRPCQName;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * Maps the schema types and elements of a WSDL definition to Java types. Types are looked up in
 * the type repository first; a type not known there is found in the schemas of the definition and
 * handed to the mapper for its kind, which registers the result and passes new classes to the
 * emitter.
 */
public class a {

    private static final Category log = Category.getInstance(a.class.getName());

    protected b emitter;

    protected com.obnefen.jaxrpc.f.d.a_2 definition;

    protected Map namespace2Package;

    protected TypeRegistry typeRepository;

    protected JavaWSDLMapping javaWSDLMapping;

    /**
     * Exception classes by schema type. The bean of a fault type is registered in the repository
     * under the type's name, so the exception made from it is kept here.
     */
    protected Map exceptionTypes = new HashMap();

    private final com.obnefen.jaxrpc.i.c.c.a nameMapper = new com.obnefen.jaxrpc.i.c.c.a();

    /**
     * @param emitter           receives the classes generated for the schema types
     * @param definition        the WSDL definition whose schemas are mapped
     * @param namespace2Package namespace to package mappings, may be null
     * @param typeRepository    the repository of known types; mapped types are added to it
     * @param javaWSDLMapping   the JAX-RPC mapping, or null when code is generated from the WSDL
     *                          alone
     */
    public a(b emitter, com.obnefen.jaxrpc.f.d.a_2 definition, Map namespace2Package,
            TypeRegistry typeRepository, JavaWSDLMapping javaWSDLMapping) {
        this.emitter = emitter;
        this.definition = definition;
        this.namespace2Package = namespace2Package;
        this.typeRepository = typeRepository;
        this.javaWSDLMapping = javaWSDLMapping;
    }

    public b getEmitter() {
        return emitter;
    }

    public TypeRegistry getTypeRepository() {
        return typeRepository;
    }

    public Map getNamespace2Package() {
        return namespace2Package;
    }

    public JavaWSDLMapping getJavaWSDLMapping() {
        return javaWSDLMapping;
    }

    /**
     * A JAX-RPC mapping comes with a deployed service or client, whose classes are on the class
     * path. Without one the mapper serves code generation, and the classes do not exist yet.
     */
    public boolean isLookupJavaTypes() {
        return javaWSDLMapping != null;
    }

    /**
     * Whether a type may be registered with its loaded class: only at runtime and only when the
     * class can be loaded now. Otherwise it is registered by name and loaded when first used.
     */
    protected boolean isLoadable(JavaType javaType) {
        return isLookupJavaTypes() && javaType.getClassType() != null;
    }

    /**
     * Maps a named simple or complex schema type. For a fault (isException) a complex type gives
     * an exception class. Returns null when no schema of the definition defines the type.
     */
    public JavaType decodeType(QName typeName, String namespaceURI, boolean isException) {
        if (typeName == null) {
            return null;
        }
        if (isException && exceptionTypes.containsKey(typeName)) {
            return (JavaType) exceptionTypes.get(typeName);
        }
        JavaType javaType = typeRepository.getType(typeName);
        if (javaType != null && !(isException && javaType instanceof ClassType
                && !(javaType instanceof UserException))) {
            return javaType;
        }
        String localPart = typeName.getLocalPart();
        if (javaType == null && localPart.endsWith("[]")) {
            return decodeArrayType(typeName, namespaceURI);
        }
        XSDSchema schema = findSchema(typeName, 6);
        if (schema == null) {
            schema = findSchema(typeName, 5);
        }
        if (schema == null) {
            return javaType;
        }
        SchemaElement element = findNamed(schema, typeName, 6);
        if (element == null) {
            element = findNamed(schema, typeName, 5);
        }
        if (log.isDebugEnabled()) {
            log.debug("Mapping schema type: " + typeName);
        }
        MapperContext context = new MapperContext(this, typeName, schema.getTargetNamespace());
        String schemaNamespace = schema.getTargetNamespace();
        if (element.getSchemaElementType().getTypeValue() == 6) {
            javaType = new ComplexTypeMapper(schemaNamespace, schema).mapType(element, context, isException);
            if (isException && javaType != null) {
                // The fault type stands for the exception from now on: the runtime looks up the
                // exception class to serialize a fault.
                exceptionTypes.put(typeName, javaType);
                typeRepository.addComplexType(new JAXRPCQName(typeName, schema.getElementFormDefault()),
                        javaType, isLoadable(javaType));
            }
        } else {
            javaType = new SimpleTypeMapper(schemaNamespace, schema).mapType(element, context, isException);
        }
        // Types the mappers do not register under the schema name themselves, such as arrays and
        // enumerations, are registered here so the next use and the runtime find them.
        if (javaType != null && !isException && typeRepository.getType(typeName) == null
                && (javaType instanceof ClassType || javaType instanceof com.obnefen.jaxrpc.i.b.ArrayType)) {
            typeRepository.addComplexType(new JAXRPCQName(typeName, schema.getElementFormDefault()),
                    javaType, isLoadable(javaType));
        }
        return javaType;
    }

    /**
     * SOAP encoded array types are named after their items with "[]" appended, e.g. tns:Quote[]
     * as given by wsdl:arrayType. The item type is mapped first; the array type is registered so
     * the next use finds it. Returns null when the item type cannot be mapped.
     */
    protected JavaType decodeArrayType(QName arrayName, String namespaceURI) {
        String localPart = arrayName.getLocalPart();
        QName itemName = new QName(arrayName.getNamespaceURI(), localPart.substring(0, localPart.length() - 2));
        JavaType itemType = decodeType(itemName, namespaceURI, false);
        if (itemType == null) {
            return null;
        }
        JAXRPCQName xmlType = new JAXRPCQName(arrayName, false);
        JavaType arrayType = cFactory.createArrayType(itemType, xmlType);
        typeRepository.addComplexType(xmlType, arrayType, isLoadable(arrayType));
        return arrayType;
    }

    /**
     * Maps a global schema element to the Java type of its content. Returns null when no schema
     * of the definition declares the element.
     */
    public JavaType decodeElement(QName elementName, String namespaceURI, boolean isException) {
        if (elementName == null) {
            return null;
        }
        XSDSchema schema = findSchema(elementName, 9);
        if (schema == null) {
            return null;
        }
        XSDElement element = (XSDElement) findNamed(schema, elementName, 9);
        QName typeQName = element.getType() != null ? element.getType() : elementName;
        MapperContext context = new MapperContext(this, typeQName, schema.getTargetNamespace());
        return new ElementMapper(schema.getTargetNamespace(), schema).mapType(element, context, isException);
    }

    /**
     * Finds a global attribute declaration, as named by an attribute ref. Returns null when no
     * schema declares it.
     */
    public XSDAttribute findAttribute(QName attributeName) {
        if (attributeName == null) {
            return null;
        }
        XSDSchema schema = findSchema(attributeName, 10);
        if (schema == null) {
            return null;
        }
        return (XSDAttribute) findNamed(schema, attributeName, 10);
    }

    /**
     * Maps a fault whose message part has a built-in simple type: the exception class takes the
     * name of the fault message and holds the part's value as its one property, named after the
     * part. The class is registered under the message name and goes to the emitter once.
     */
    public JavaType mapSimpleException(com.obnefen.jaxrpc.f.d.o part) {
        com.obnefen.jaxrpc.f.d.n message = (com.obnefen.jaxrpc.f.d.n) part.getOwner();
        QName messageName = message.getQName();
        if (exceptionTypes.containsKey(messageName)) {
            return (JavaType) exceptionTypes.get(messageName);
        }
        String packageName = null;
        if (namespace2Package != null) {
            packageName = (String) namespace2Package.get(messageName.getNamespaceURI());
        }
        if (packageName == null) {
            packageName = nameMapper.getJavaPackageFromNamespace(messageName.getNamespaceURI());
        }
        UserException exception = cFactory.createUserException(messageName.getLocalPart(),
                cFactory.createPackage(packageName), messageName);
        exception.addType(part.getName(), typeRepository.getType(part.getType()));
        exceptionTypes.put(messageName, exception);
        typeRepository.addComplexType(new JAXRPCQName(messageName, true), exception, isLoadable(exception));
        emitter.addClassToEmit(exception);
        return exception;
    }

    /**
     * Returns the schema of the definition that declares a global construct of the given kind
     * and name, or null. Several schemas may share a target namespace.
     */
    protected XSDSchema findSchema(QName name, int type) {
        if (definition == null) {
            return null;
        }
        String namespaceURI = name.getNamespaceURI();
        com.obnefen.jaxrpc.f.d.d[] types = definition.getTypes();
        for (int i = 0; i < types.length; i++) {
            XSDSchema[] schemas = types[i].getXSDSchemas();
            for (int j = 0; j < schemas.length; j++) {
                String tns = schemas[j].getTargetNamespace();
                boolean sameNamespace = tns == null || tns.length() == 0
                        ? namespaceURI == null || namespaceURI.length() == 0
                        : tns.equals(namespaceURI);
                if (sameNamespace && findNamed(schemas[j], name, type) != null) {
                    return schemas[j];
                }
            }
        }
        return null;
    }

    /**
     * Returns the global schema construct of the given kind and name, or null.
     */
    protected SchemaElement findNamed(XSDSchema schema, QName name, int type) {
        SchemaElement[] elements = schema.getSchemaElements(type);
        for (int i = 0; i < elements.length; i++) {
            if (name.equals(((NamedJavaType) elements[i]).getName())) {
                return elements[i];
            }
        }
        return null;
    }
}
