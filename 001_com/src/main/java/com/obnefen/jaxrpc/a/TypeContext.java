/*
 * Holds a TypeRegistry for type lookups, along with a TypeMappingRegistry that stays null until
 * its setter is called. Java classes are mapped to XML type names through the registry first. An
 * array class missing from the registry gets its QName from an a_2 instance built with this
 * context and the class name.
 */
package com.obnefen.jaxrpc.a;

import com.obnefen.jaxrpc.e.TypeRegistry;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMappingRegistry;

public class TypeContext {
    protected TypeRegistry typeRepository;

    protected TypeMappingRegistry typeMappingRegistry;

    public TypeContext(TypeRegistry typeRepository) {
        super();
        this.typeRepository = typeRepository;
    }

    public TypeMappingRegistry getTypeMappingRegistry() {
        return typeMappingRegistry;
    }

    public void setTypeMappingRegistry(TypeMappingRegistry typeMappingRegistry) {
        this.typeMappingRegistry = typeMappingRegistry;
    }

    public TypeRegistry getTypeRepository() {
        return typeRepository;
    }

    /**
     * Registry lookup comes first; only a miss for an array class, such as an unregistered int[],
     * goes through a_2 to build the array QName.
     */
    public QName getXmlTypeFromJavaClass(Class clazz) {
        QName qName = typeRepository.getXmlTypeFromJavaClass(clazz);
        if (qName == null) {
            if (clazz.isArray()) {
                com.obnefen.jaxrpc.a.a.a_2 arrayType = new com.obnefen.jaxrpc.a.a.a_2(
                        this, clazz.getName());
                qName = arrayType.getArrayQName();
            } else {
                // container objects..
                qName = this.getTypeRepository().getXmlTypeFromJavaClass(clazz);
            }

        }
        return qName;
    }

    public QName getQNameFromType(String javaType) {
        // TODO must be implemented
        return null;
    }

}
