/*
 * Maps an XML Schema attribute declaration to a Java type and to a named bean parameter. A ref
 * attribute is first replaced by the global attribute that the context's types mapper finds for
 * the reference. mapType resolves a declared type through the base class, and otherwise hands
 * nested simple-type content to SimpleTypeMapper. mapParameter combines that type with a name
 * taken from the attribute, which a matching variable mapping can rename.
 */
package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.eas.api.metamodel.JavaXMLTypeMapping;
import com.obnefen.eas.api.metamodel.VariableMapping;
import com.obnefen.jaxrpc.f.e.SchemaElement;
import com.obnefen.jaxrpc.f.e.XSDAttribute;
import com.obnefen.jaxrpc.f.e.XSDSchema;
import com.obnefen.jaxrpc.f.e.NamedJavaType;
import com.obnefen.jaxrpc.f.e.v;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

public class AttributeMapper
extends MapperBase {
    protected XSDAttribute attribute=null;

    public AttributeMapper(String namespace,XSDSchema schema) {
        super(namespace,schema);
    }

    public JavaType mapType(SchemaElement element,MapperContext context,boolean isException) {
        if(element.getSchemaElementType()!=v.ATTRIBUTE_TYPE) {
            throw new IllegalArgumentException("Specified schema element is not an attribute");
        }
        context.getTypeRepository();
        // A ref attribute carries no type of its own, so the referenced declaration replaces the
        // field before the type is read.
        this.attribute=(XSDAttribute)element;
        QName ref=this.attribute.getRef();
        if(ref!=null) {
            this.attribute=this.getRefAttribute(ref,context);
        }
        QName attrType=this.attribute.getType();
        this.attribute.getUse();
        if(attrType!=null) {
            return this.resolveType(attrType,context,isException);
        }
        // An attribute with no type and no nested content cannot be mapped, so null is returned.
        SchemaElement[] elements=this.attribute.getSchemaElements();
        if(elements.length==0) {
            return null;
        }
        JavaType javaType=null;
        for(int i=0;i<elements.length;++i) {
            switch(elements[i].getSchemaElementType().getTypeValue()) {
            case 5: {
                javaType=new SimpleTypeMapper(this.namespaceURI,this.xsdSchema).mapType(elements[i],context,isException);
            }
            }
			return javaType;
        }
        return null;
    }

    protected XSDAttribute getRefAttribute(QName ref,MapperContext context) {
        return context.getTypesMapper().findAttribute(ref);
    }

    public com.obnefen.jaxrpc.i.b.Parameter mapParameter(NamedJavaType param,MapperContext context,JavaXMLTypeMapping mapping) {
        this.attribute=(XSDAttribute)param;
        QName ref=this.attribute.getRef();
        if(ref!=null) {
            this.attribute=this.getRefAttribute(ref,context);
        }
        // The type is mapped from the already dereferenced attribute, and the parameter name comes
        // from that same declaration.
        JavaType javaType=this.mapType(this.attribute,context,false);
        QName attrName=this.attribute.getName();
        String paramName=attrName.getLocalPart();
        if(mapping!=null) {
            VariableMapping[] vmaps=mapping.getVariableMappings();
            // Entries are matched on the XML attribute name, or on the element name when no
            // attribute name is set. If several entries match, the last one decides the Java name.
            // For example, an attribute id mapped to identifier yields a parameter named
            // identifier.
            for(int i=0;i<vmaps.length;++i) {
                String vname=vmaps[i].getXMLAttributeName();
                if(vname==null) {
                    vname=vmaps[i].getXMLElementName();
                }
                if(vname==null||!vname.equals(paramName)) continue;
                paramName=vmaps[i].getJavaVariableName();
            }
        }
        QName attrType=this.attribute.getType();
        // A null or empty Java name from the mapping suppresses the parameter, so null is returned
        // instead.
        if(paramName==null||paramName.length()==0) {
            return null;
        }
        return cFactory.createParameter(paramName,javaType);
    }
}
