/*
 * Maps a named complex type to a Java type, choosing between an array mapping and a Java bean.
 * Names that look like arrays are first offered to ArrayTypeMapper. Only if that returns null does
 * JavaBeanMapper build a bean. For fault types the bean is wrapped in a UserException that is
 * queued for emission; otherwise the result is stored back on the named schema element.
 */
package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.jaxrpc.f.e.ComplexType;
import com.obnefen.jaxrpc.f.e.SchemaElement;
import com.obnefen.jaxrpc.f.e.XSDSchema;
import com.obnefen.jaxrpc.f.e.NamedJavaType;
import com.obnefen.jaxrpc.f.e.v;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.JavaBean;
import com.obnefen.jaxrpc.i.b.JavaField;
import com.obnefen.jaxrpc.i.b.UserException;

import java.util.List;

import javax.xml.namespace.QName;

public class ComplexTypeMapper
extends MapperBase {
    protected ComplexType complexType=null;

    public ComplexTypeMapper(String namespace,XSDSchema schema) {
        super(namespace,schema);
    }

    public JavaType mapType(SchemaElement element,MapperContext context,boolean isException) {
        JavaType javaType;
		if(element.getSchemaElementType()!=v.COMPLEXTYPE_TYPE) {
            throw new IllegalArgumentException("Specified schema element is not a complexType");
        }
        this.complexType=(ComplexType)element;
        NamedJavaType namedElement=this.getCalculateNameElement(this.complexType);
        QName typeName=namedElement.getName();
        String javaName="";
        if(typeName!=null) {
            javaName=typeName.getLocalPart();
        }
        String lowName=javaName.toLowerCase();
        // The test ignores case, so a name such as MyArrayList also qualifies because its
        // lower-case form contains array. A qualifying name whose structure is not a soapenc array
        // still ends up as a bean.
        if(javaName.startsWith("ArrayOf")||lowName.indexOf("array")!=-1) {
            JavaType arrayType=new ArrayTypeMapper(javaName,this.namespaceURI,this.xsdSchema).mapType(this.complexType,context,isException);
            if(arrayType!=null) {
                namedElement.setJavaType(arrayType);
                return arrayType;
            }
        }
        JavaBeanMapper mapper=new JavaBeanMapper(javaName,typeName,this.namespaceURI,this.xsdSchema);
        javaType=mapper.mapType(this.complexType,context,isException);
        // The bean mapper does not emit beans for exceptions. Here each bean field is copied into
        // the exception, with attribute fields kept apart from element fields, and only the
        // exception is emitted. This path does not store the type on the named element.
        if(isException) {
            JavaField field;
            UserException exception=cFactory.createUserException((JavaBean)javaType);
            JavaBean bean=(JavaBean)javaType;
            for(JavaField field2:(List<JavaField>)bean.getFields()) {
                field=field2;
                String name=field.getName();
                JavaType fieldType=field.getType();
                if(bean.isAttributeField(field.getName())) {
                    exception.addAttributeType(name,fieldType);
                    continue;
                }
                exception.addType(name,fieldType);
            }
            context.getEmitter().addClassToEmit(exception);
            return exception;
        }
        if(javaType!=null) {
            namedElement.setJavaType(javaType);
            return javaType;
        }
        return null;
    }
}
