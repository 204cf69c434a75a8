package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.JavaXMLTypeMapping;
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
     * True when the Java class the JAX-RPC mapping names for the type being mapped can be loaded
     * now, so the repository may keep the loaded class. Otherwise the type is registered by name
     * and its class is loaded when first used.
     */
    public boolean isLookupJavaTypes() {
        if (!typesMapper.isLookupJavaTypes() || getJavaWSDLMapping() == null) {
            return false;
        }
        JavaXMLTypeMapping[] typeMappings = getJavaWSDLMapping().getJavaXMLTypeMappings();
        for (int i = 0; i < typeMappings.length; i++) {
            if (typeMappings[i].getRootTypeQName() != null
                    && typeQName.equals(typeMappings[i].getRootTypeQName().asQName())
                    && typeMappings[i].getJavaType() != null) {
                try {
                    Class.forName(typeMappings[i].getJavaType(), false, Thread.currentThread().getContextClassLoader());
                    return true;
                } catch (ClassNotFoundException e) {
                    return false;
                }
            }
        }
        return false;
    }
}
