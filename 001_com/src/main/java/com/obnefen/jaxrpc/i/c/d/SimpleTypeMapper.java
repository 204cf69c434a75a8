package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.jaxrpc.f.e.d;
import com.obnefen.jaxrpc.f.e.e;
import com.obnefen.jaxrpc.f.e.i;
import com.obnefen.jaxrpc.f.e.l;
import com.obnefen.jaxrpc.f.e.m;
import com.obnefen.jaxrpc.f.e.u;
import com.obnefen.jaxrpc.f.e.v;
import com.obnefen.jaxrpc.i.b.c_2;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

/**
 * Maps an xsd:simpleType through a restriction or an xsd:list to a Java type.
 */
public class SimpleTypeMapper
extends MapperBase {
    protected l simpleType=null;

    public SimpleTypeMapper(String namespace,i schema) {
        super(namespace,schema);
    }

    public c_2 mapType(d element,MapperContext context,boolean isException) {
        if(element.getSchemaElementType()!=v.SIMPLETYPE_TYPE) {
            throw new IllegalArgumentException("Specified schema element is not a simpleType");
        }
        this.simpleType=(l)element;
        u namedElement=this.getCalculateNameElement(this.simpleType);
        QName typeName=namedElement.getName();
        String javaName="";
        if(typeName!=null) {
            javaName=typeName.getLocalPart();
        }
        d restriction=this.simpleType.getSchemaElement(14);
        if(restriction!=null) {
            e restriction_elem=(e)restriction;
            // Only when the restriction has facets (type value 18) is a new restricted type built
            // and recorded on the named element. A facet-less restriction reuses its base type.
            d[] facets=restriction_elem.getSchemaElements(18);
            if(facets!=null&&facets.length>0) {
                RestrictedSimpleTypeMapper mapper=new RestrictedSimpleTypeMapper(javaName,this.namespaceURI,this.xsdSchema);
                c_2 javaType=mapper.mapType(this.simpleType,context,isException);
                // If the restricted mapper returns null, control falls through to the final return
                // null.
                if(javaType!=null) {
                    namedElement.setJavaType(javaType);
                    return javaType;
                }
            } else {
                QName base=restriction_elem.getBase();
                c_2 javaType=context.getTypesMapper().decodeType(base,this.namespaceURI,isException);
                if(javaType==null) {
                    // The base is resolved first as a type, then as an element. If both fail, an
                    // exception is thrown instead of returning null.
                    javaType=context.getTypesMapper().decodeElement(base,this.namespaceURI,isException);
                }
                if(javaType!=null) {
                    return javaType;
                }
                throw new JAXRPCException(new StringBuffer().append("Could not lookup restriction base type: ").append(base).toString());
            }
        } else {
            // A list is modelled as an array of its item type, e.g. item xsd:int gives int[]. That
            // array type must already be in the repository, otherwise an exception is thrown.
            m list=(m)this.simpleType.getSchemaElement(30);
            if(list!=null) {
                QName itemType=list.getItemType();
                String arrayTypeName=new StringBuffer().append(itemType.getLocalPart()).append("[]").toString();
                QName arrayTypeQName=new QName(itemType.getNamespaceURI(),arrayTypeName,itemType.getPrefix());
                c_2 javaType=context.getTypeRepository().getType(arrayTypeQName);
                if(javaType!=null) {
                    // The array type found is marked as an XSD list, which changes the
                    // repository's shared instance.
                    if(javaType instanceof com.obnefen.jaxrpc.i.b.c.a) {
                        ((com.obnefen.jaxrpc.i.b.c.a)javaType).setXSDList(true);
                    }
                    return javaType;
                }
                throw new JAXRPCException(new StringBuffer().append("Could not lookup type for list with item type: ").append(arrayTypeQName).toString());
            }
        }
        return null;
    }
}
