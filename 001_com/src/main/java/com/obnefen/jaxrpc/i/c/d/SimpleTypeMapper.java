/*
 * Maps a named simple type to a Java type. A restriction with enumeration children produces a
 * generated enumeration class through the nested RestrictedSimpleTypeMapper, and a restriction
 * without them maps to whatever its base decodes to. A list maps to an array type already in the
 * type registry under the item name with [] appended. A missing base or list type throws
 * JAXRPCException, while a simple type with neither restriction nor list yields null. The nested
 * mapper names the enumeration after the simple type, registers a holder for it and queues both
 * for emission.
 */
package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.jaxrpc.SoapXsdConstants;
import com.obnefen.jaxrpc.f.e.SchemaElement;
import com.obnefen.jaxrpc.f.e.Restriction;
import com.obnefen.jaxrpc.f.e.XSDSchema;
import com.obnefen.jaxrpc.f.e.XSDSimpleType;
import com.obnefen.jaxrpc.f.e.XSDList;
import com.obnefen.jaxrpc.f.e.NamedJavaType;
import com.obnefen.jaxrpc.f.e.v;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaEnumeration;
import com.obnefen.jaxrpc.i.b.JavaHolder;
import com.obnefen.jaxrpc.util.JAXRPCQName;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

public class SimpleTypeMapper
extends MapperBase {
    protected XSDSimpleType simpleType=null;

    public SimpleTypeMapper(String namespace,XSDSchema schema) {
        super(namespace,schema);
    }

    public JavaType mapType(SchemaElement element,MapperContext context,boolean isException) {
        if(element.getSchemaElementType()!=v.SIMPLETYPE_TYPE) {
            throw new IllegalArgumentException("Specified schema element is not a simpleType");
        }
        this.simpleType=(XSDSimpleType)element;
        NamedJavaType namedElement=this.getCalculateNameElement(this.simpleType);
        QName typeName=namedElement.getName();
        String javaName="";
        if(typeName!=null) {
            javaName=typeName.getLocalPart();
        }
        SchemaElement restriction=this.simpleType.getSchemaElement(14);
        if(restriction!=null) {
            Restriction restriction_elem=(Restriction)restriction;
            SchemaElement[] facets=restriction_elem.getSchemaElements(18);
            // Any enumeration child turns the type into a generated enumeration. If that mapper
            // returns null, the method falls through to return null.
            if(facets!=null&&facets.length>0) {
                RestrictedSimpleTypeMapper mapper=new RestrictedSimpleTypeMapper(javaName,this.namespaceURI,this.xsdSchema);
                JavaType javaType=mapper.mapType(this.simpleType,context,isException);
                if(javaType!=null) {
                    namedElement.setJavaType(javaType);
                    return javaType;
                }
            } else {
                // Without enumeration children the type maps to its base, tried first as a type
                // and then as an element. Unlike the enumeration path, the result is not stored on
                // the named element.
                QName base=restriction_elem.getBase();
                JavaType javaType=context.getTypesMapper().decodeType(base,this.namespaceURI,isException);
                if(javaType==null) {
                    javaType=context.getTypesMapper().decodeElement(base,this.namespaceURI,isException);
                }
                if(javaType!=null) {
                    return javaType;
                }
                throw new JAXRPCException(new StringBuffer().append("Could not lookup restriction base type: ").append(base).toString());
            }
        } else {
            XSDList list=(XSDList)this.simpleType.getSchemaElement(30);
            if(list!=null) {
                QName itemType=list.getItemType();
                // For item type xsd:int the lookup key has local part int[] in the item's
                // namespace, with the same prefix. That array type must already be registered,
                // otherwise JAXRPCException is thrown.
                String arrayTypeName=new StringBuffer().append(itemType.getLocalPart()).append("[]").toString();
                QName arrayTypeQName=new QName(itemType.getNamespaceURI(),arrayTypeName,itemType.getPrefix());
                JavaType javaType=context.getTypeRepository().getType(arrayTypeQName);
                if(javaType!=null) {
                    // The array type found in the registry is flagged as an XSD list before it is
                    // returned.
                    if(javaType instanceof com.obnefen.jaxrpc.i.b.c.ArrayType) {
                        ((com.obnefen.jaxrpc.i.b.c.ArrayType)javaType).setXSDList(true);
                    }
                    return javaType;
                }
                throw new JAXRPCException(new StringBuffer().append("Could not lookup type for list with item type: ").append(arrayTypeQName).toString());
            }
        }
        return null;
    }

    /**
     * Maps a restricted simple type to an enumeration class and its holder.
     */
    protected static class RestrictedSimpleTypeMapper
    extends MapperBase
    {
        protected XSDSimpleType simpleType;
        protected MapperContext mapperContext;
        protected com.obnefen.jaxrpc.e.TypeRegistry typeRepos;
        protected String name;

        /**
         * Constructor for the RestrictedSimpleTypeMapper object
         *
         * @param  tns             the name of the enumeration class
         * @param  a_namespaceURI  the namespace of the mapped schema
         * @param  schema          the schema holding the simple type
         */
        public RestrictedSimpleTypeMapper(String tns, String a_namespaceURI, com.obnefen.jaxrpc.f.e.XSDSchema schema) {
            super(a_namespaceURI, schema);
            this.name = tns;
        }

        public JavaType mapType(com.obnefen.jaxrpc.f.e.SchemaElement elem, MapperContext mapperCtx, boolean isMappingRootType) {
            // The context and registry are kept in fields for this call; the holder created below
            // is registered in that registry.
            mapperContext = mapperCtx; 
            typeRepos = mapperCtx.getTypeRepository();
            simpleType = (XSDSimpleType) elem;
            com.obnefen.jaxrpc.f.e.Restriction restrElem;
            restrElem = (com.obnefen.jaxrpc.f.e.Restriction) simpleType.getSchemaElement(14);

            QName baseQName = restrElem.getBase();
            JavaType baseType; 
            // The decoded base type becomes the value type of the enumeration class.
            baseType = mapperContext.getTypesMapper().decodeType(baseQName, namespaceURI, isMappingRootType);

            //Must do several samplings with the base type, since multiple enumerators are allowed
            com.obnefen.jaxrpc.f.e.SchemaElement[] enumers = restrElem.getSchemaElements(18);

            String targetNamespace = mapperCtx.getTargetNamespace();
            String packageName = calculatePackageName(mapperCtx.getNamespace2Package(), findJavaXMLTypeMapping( mapperCtx.getJavaWSDLMapping(), mapperCtx.getTypeQName()), targetNamespace );

            // The enumeration's XML name uses the context's target namespace and the simple type's
            // local name, qualified by the schema's elementFormDefault.
            JAXRPCQName jaxrpcQName = new JAXRPCQName(targetNamespace, name, xsdSchema.getElementFormDefault());

            //Make the class
            JavaEnumeration enumerationClass;
            enumerationClass = cFactory.createEnumeration( name, cFactory.createPackage(packageName), baseType, jaxrpcQName);

            JavaHolder enumerationHolder = cFactory.createHolder(enumerationClass);
            this.typeRepos.addHolder(enumerationClass.asFullyQualifiedName(), enumerationHolder);

            // cnt counts every enumerator from 1. For an xsd:int base with enumerations 3, 7 and
            // 9, the values are overwritten with value1, value2 and value3 in document order.
            int cnt = 1;
            for( int i = 0; i < enumers.length; i++ ){
                com.obnefen.jaxrpc.f.e.XSDEnumeration valueObj = (com.obnefen.jaxrpc.f.e.XSDEnumeration) enumers[i];

                // numeric values get ordered labels, since they are not valid names
                if (    baseQName.equals(SoapXsdConstants.XSD_BYTE)         ||
                    baseQName.equals(SoapXsdConstants.XSD_DECIMAL)     ||
                    baseQName.equals(SoapXsdConstants.XSD_DOUBLE)     ||
                    baseQName.equals(SoapXsdConstants.XSD_FLOAT)         ||
                    baseQName.equals(SoapXsdConstants.XSD_INTEGER)     ||
                    baseQName.equals(SoapXsdConstants.XSD_INT)         ||
                    baseQName.equals(SoapXsdConstants.XSD_LONG)         ||
                    baseQName.equals(SoapXsdConstants.XSD_SHORT) 
                ){
                    valueObj.overwriteValue("value" + cnt);
                }

                // Labels are added in document order, so the enumeration keeps the schema's order
                // of values.
                enumerationClass.addLabel(valueObj);

                cnt++;
            }

            // Unlike the bean mapper, this mapper queues the enumeration and its holder for
            // emission whatever the boolean flag is.
            mapperCtx.getEmitter().addClassToEmit(enumerationClass);
            //Write the holder class    
            mapperCtx.getEmitter().addClassToEmit(enumerationHolder);
            return enumerationClass;
        }
    }
}
