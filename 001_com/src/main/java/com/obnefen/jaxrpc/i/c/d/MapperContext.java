package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.jaxrpc.e.TypeRegistry;
import com.obnefen.jaxrpc.i.c.a.b;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * What the mappers share while one schema type or element is mapped: the types mapper that
 * created the context, the name of the schema type and the namespace it is defined in.
 */
public class MapperContext {

    protected a typesMapper;

    protected QName typeQName;

    protected String targetNamespace;

    public MapperContext(a typesMapper, QName typeQName, String targetNamespace) {
        this.typesMapper = typesMapper;
        this.typeQName = typeQName;
        this.targetNamespace = targetNamespace;
    }

    public a getTypesMapper() {
        return typesMapper;
    }

    /**
     * The schema type being mapped; its entry in the JAX-RPC mapping names the Java class.
     */
    public QName getTypeQName() {
        return typeQName;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    public TypeRegistry getTypeRepository() {
        return typesMapper.getTypeRepository();
    }

    public b getEmitter() {
        return typesMapper.getEmitter();
    }

    public Map getNamespace2Package() {
        return typesMapper.getNamespace2Package();
    }

    public JavaWSDLMapping getJavaWSDLMapping() {
        return typesMapper.getJavaWSDLMapping();
    }

    /**
     * True when the generated classes are on the class path, so the repository may load them.
     */
    public boolean isLookupJavaTypes() {
        return typesMapper.isLookupJavaTypes();
    }
}
