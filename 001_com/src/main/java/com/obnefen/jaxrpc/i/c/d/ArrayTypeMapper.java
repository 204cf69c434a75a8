/*
 * Recognises SOAP-encoded array complex types and maps them to Java array types. mapType stores
 * the complex type and context in fields. getRestriction then checks that the type is exactly one
 * complexContent holding one restriction whose base is soapenc:Array. The single child of that
 * restriction picks the path: an arrayType attribute is decoded by the context's types mapper,
 * while a sequence's item type is decoded and wrapped by cFactory into an array type. Any other
 * shape yields null, and ComplexTypeMapper then falls back to building a bean.
 */
package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.jaxrpc.SoapXsdConstants;
import com.obnefen.jaxrpc.f.e.ComplexType;
import com.obnefen.jaxrpc.f.e.ComplexContent;
import com.obnefen.jaxrpc.f.e.SchemaElement;
import com.obnefen.jaxrpc.f.e.Restriction;
import com.obnefen.jaxrpc.f.e.XSDAttribute;
import com.obnefen.jaxrpc.f.e.Sequence;
import com.obnefen.jaxrpc.f.e.XSDElement;
import com.obnefen.jaxrpc.f.e.XSDSchema;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.util.JAXRPCQName;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

public class ArrayTypeMapper
extends MapperBase {
    private static final Category log=Category.getInstance(ArrayTypeMapper.class.getName());
    protected String name=null;
    protected ComplexType complexType=null;
    protected MapperContext mapperContext=null;

    public ArrayTypeMapper(String name,String namespace,XSDSchema schema) {
        super(namespace,schema);
        this.name=name;
    }



    public JavaType mapType(SchemaElement element,MapperContext context,boolean isException) {
        // These fields must be set before getRestriction and the derive methods run, because those
        // methods read the fields rather than taking parameters.
        this.complexType=(ComplexType)element;
        this.mapperContext=context;
        Restriction restriction=this.getRestriction();
        if(restriction==null) {
            return null;
        }
        SchemaElement[] elements=restriction.getSchemaElements();
        // A restriction with zero or several children is not treated as an array.
        if(elements.length!=1) {
            return null;
        }
        switch(elements[0].getSchemaElementType().getTypeValue()) {
        case 10: {
            return this.deriveFromAttribute((XSDAttribute)elements[0],isException);
        }
        case 16: {
            return this.deriveFromSequence((Sequence)elements[0],isException);
        }
        }
        return null;
    }

    /**
     * Only an attribute flagged as an array that references soapenc:arrayType qualifies. Its
     * arrayType QName is decoded in this mapper's namespace, and the result is whatever the types
     * mapper returns. Any other attribute gives null.
     */
    protected JavaType deriveFromAttribute(XSDAttribute attribute,boolean isException) {
        if(attribute.isArray()&&SoapXsdConstants.SOAPENC_ARRAY_TYPE.equals(attribute.getRef())) {
            QName arrayTypeAttr=attribute.getArrayType();
            return this.mapperContext.getTypesMapper().decodeType(arrayTypeAttr,this.namespaceURI,isException);
        }
        return null;
    }

    protected JavaType deriveFromSequence(Sequence sequence,boolean isException) {
        // Only the single child the sequence returns here is used, and it is read as an
        // XSDElement. A sequence without such a child maps to null.
        SchemaElement element=sequence.getSchemaElement(9);
        if(element!=null) {
            QName itemSchemaType=((XSDElement)element).getType();
            if(log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("Sequence type: ").append(itemSchemaType).toString());
            }
            // An item type that is itself soapenc:Array yields a generic Object array rather than
            // a nested typed array.
            if(SoapXsdConstants.SOAPENC_ARRAY.equals(itemSchemaType)) {
                return com.obnefen.jaxrpc.i.c.b.GeneratorConstants.javaLangObjectArray;
            }
            JavaType itemType=this.mapperContext.getTypesMapper().decodeType(itemSchemaType,this.namespaceURI,isException);
            if(log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("JavaType: ").append(itemType.asFullyQualifiedName()).toString());
            }
            // The array's XML name is the item's local name with [] appended, in the item's
            // namespace. For item type xsd:string this gives local part string[], qualified by the
            // schema's elementFormDefault.
            QName xmlType=new QName(itemSchemaType.getNamespaceURI(),new StringBuffer().append(itemSchemaType.getLocalPart()).append("[]").toString());
            JavaType arrayType=cFactory.createArrayType(itemType,new JAXRPCQName(xmlType,this.xsdSchema.getElementFormDefault()));
            if(log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("ArrayType: ").append(arrayType.asFullyQualifiedName()).toString());
            }
            return arrayType;
        }
        return null;
    }

    // Only a single complexContent holding a single restriction based on soapenc:Array qualifies.
    protected Restriction getRestriction() {
        SchemaElement[] elements=this.complexType.getSchemaElements();
        if(elements.length!=1) {
            return null;
        }
        if(elements[0].getSchemaElementType().getTypeValue()!=13) {
            return null;
        }
        elements=((ComplexContent)elements[0]).getSchemaElements();
        if(elements.length!=1) {
            return null;
        }
        if(elements[0].getSchemaElementType().getTypeValue()!=14) {
            return null;
        }
        Restriction restriction=(Restriction)elements[0];
        if(SoapXsdConstants.SOAPENC_ARRAY.equals(restriction.getBase())) {
            return restriction;
        }
        return null;
    }
}
