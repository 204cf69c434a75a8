/*
 * Models the root schema. Its form defaults are parsed once from strings at construction, its
 * target namespace is a plain property, and its namespace declarations live in a prefix-keyed map.
 * Top-level children, added through the inherited container methods, are searched linearly by
 * qualified name, either among all named children or only among certain type codes. Each lookup
 * returns the first match in insertion order, or null.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;
import com.obnefen.jaxrpc.f.NamespaceDeclaration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

public class Schema extends ParentSchemaElement implements com.obnefen.jaxrpc.f.e.XSDSchema {

    protected boolean elementFormDefault;
    protected boolean attributeFormDefault;
    protected String targetNamespace;
    /**
     * Keyed by prefix, with a null or empty prefix stored under DEFAULT. getNamespaceDefinitions
     * returns this live map itself.
     */
    protected Map namespaceDefinitionMap;

    public Schema(String elementFormDefaultValue, String attributeFormDefaultValue) {
        namespaceDefinitionMap = new HashMap();
        schemaElementType = v.SCHEMA_TYPE;
        elementFormDefault = parseFormDefaultValue(elementFormDefaultValue);
        attributeFormDefault = parseFormDefaultValue(attributeFormDefaultValue);
    }

    /**
     * The match ignores case, so "Qualified" or "QUALIFIED" give true, while null, "unqualified"
     * or any other text give false.
     */
    private boolean parseFormDefaultValue(String value) {
        if (value != null) {
            if ("qualified".equals(value.toLowerCase()))
                return true;
        }
        return false;
    }

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    /**
     * Only children implementing NamedJavaType are compared, by casting them to NamedSchemaElement
     * and calling equals on the argument. A null argument therefore throws NullPointerException
     * once the first such child is reached.
     */
    public com.obnefen.jaxrpc.f.e.NamedJavaType getSchemaElement(QName name) {
        for (Iterator i = childSchemaElements.iterator(); i.hasNext();) {
            com.obnefen.jaxrpc.f.e.SchemaElement element = (com.obnefen.jaxrpc.f.e.SchemaElement) i.next();
            if (element instanceof com.obnefen.jaxrpc.f.e.NamedJavaType) {
                if (name.equals(((NamedSchemaElement) element).getName())) {
                    return (com.obnefen.jaxrpc.f.e.NamedJavaType) element;
                }
            }
        }
        return null;
    }

    /**
     * Considers only children whose type code is 6 or 12 and returns the first one whose name
     * equals the argument.
     */
    public com.obnefen.jaxrpc.f.e.SchemaElement getSimpleAndComplexType(QName name) {
        for (Iterator i = childSchemaElements.iterator(); i.hasNext();) {
            com.obnefen.jaxrpc.f.e.SchemaElement element = (com.obnefen.jaxrpc.f.e.SchemaElement) i.next();
            if (element.getSchemaElementType().getTypeValue() == 6
                    || element.getSchemaElementType().getTypeValue() == 12) {
                if (name.equals(((NamedSchemaElement) element).getName())) {
                    return element;
                }
            }
        }
        return null;
    }

    public com.obnefen.jaxrpc.f.e.XSDElement getXSDElement(QName name) {
        for (Iterator i = childSchemaElements.iterator(); i.hasNext();) {
            com.obnefen.jaxrpc.f.e.SchemaElement element = (com.obnefen.jaxrpc.f.e.SchemaElement) i.next();
            // Same scan as above, but restricted to children with type code 9, and the result is
            // cast to XSDElement.
            if (element.getSchemaElementType().getTypeValue() == 9) {
                if (name.equals(((NamedSchemaElement) element).getName())) {
                    return (com.obnefen.jaxrpc.f.e.XSDElement) element;
                }
            }
        }
        return null;
    }

    /**
     * A second declaration with the same prefix replaces the first. A null or empty prefix goes
     * under DEFAULT, the same key used by the prefix lookup below.
     */
    public void addNamespaceDefinition(NamespaceDeclaration namespaceDefinition) {
        String tmpkey = namespaceDefinition.getPrefix();
        if (tmpkey == null || tmpkey.length() == 0) {
            tmpkey = "DEFAULT";
        }
        namespaceDefinitionMap.put(tmpkey, namespaceDefinition);
    }

    public Map getNamespaceDefinitions() {
        return namespaceDefinitionMap;
    }

    /**
     * Applies the same null or empty to DEFAULT mapping as the add, so
     * findNamespaceDefinitionByPrefix("") finds the declaration added with no prefix.
     */
    public NamespaceDeclaration findNamespaceDefinitionByPrefix(String prefix) {
        String key = prefix;
        if (key == null || key.length() == 0) {
            key = "DEFAULT";
        }
        return (NamespaceDeclaration) namespaceDefinitionMap.get(key);
    }

    /**
     * Scans the map's values. HashMap order is unspecified, so when two prefixes share one URI,
     * either declaration may come back. A declaration whose value is null throws.
     */
    public NamespaceDeclaration findNamespaceDefinitionByURI(String uri) {
        Iterator iter = namespaceDefinitionMap.values().iterator();
        while (iter.hasNext()) {
            NamespaceDeclaration nsDef = (NamespaceDeclaration) iter.next();
            if (nsDef.getValue().equals(uri)) {
                return nsDef;
            }
        }
        return null;
    }

    public boolean getAttributeFormDefault() {
        return attributeFormDefault;
    }

    public boolean getElementFormDefault() {
        return elementFormDefault;
    }
}
