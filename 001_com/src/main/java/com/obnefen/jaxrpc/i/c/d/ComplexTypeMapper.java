package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.jaxrpc.f.e.b;
import com.obnefen.jaxrpc.f.e.d;
import com.obnefen.jaxrpc.f.e.i;
import com.obnefen.jaxrpc.f.e.u;
import com.obnefen.jaxrpc.f.e.v;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.c_2;
import com.obnefen.jaxrpc.i.b.e;
import com.obnefen.jaxrpc.i.b.p;
import com.obnefen.jaxrpc.i.b.r;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Maps an xsd:complexType to an array type, a bean, or a user exception class.
 */
public class ComplexTypeMapper
extends MapperBase {
    protected b complexType=null;

    public ComplexTypeMapper(String namespace,i schema) {
        super(namespace,schema);
    }

    public c_2 mapType(d element,MapperContext context,boolean isException) {
        c_2 javaType;
		if(element.getSchemaElementType()!=v.COMPLEXTYPE_TYPE) {
            throw new IllegalArgumentException("Specified schema element is not a complexType");
        }
        this.complexType=(b)element;
        u namedElement=this.getCalculateNameElement(this.complexType);
        QName typeName=namedElement.getName();
        String javaName="";
        if(typeName!=null) {
            javaName=typeName.getLocalPart();
        }
        String lowName=javaName.toLowerCase();
        // The name check, e.g. ArrayOfString or anything containing "array" in any case, only
        // decides whether an array mapping is attempted. The structure must still match, or the
        // bean mapping is used.
        if(javaName.startsWith("ArrayOf")||lowName.indexOf("array")!=-1) {
            c_2 arrayType=new ArrayTypeMapper(javaName,this.namespaceURI,this.xsdSchema).mapType(this.complexType,context,isException);
            if(arrayType!=null) {
                namedElement.setJavaType(arrayType);
                return arrayType;
            }
        }
        JavaBeanMapper mapper=new JavaBeanMapper(javaName,typeName,this.namespaceURI,this.xsdSchema);
        javaType=mapper.mapType(this.complexType,context,isException);
        // For faults the bean is wrapped in an exception class that copies its fields, keeping
        // attribute fields apart. The cast assumes the bean mapper returned a bean.
        if(isException) {
            p field;
            r exception=cFactory.createUserException((e)javaType);
            e bean=(e)javaType;
            for(p field2:(List<p>)bean.getFields()) {
                field=field2;
                String name=field.getName();
                c_2 fieldType=field.getType();
                if(bean.isAttributeField(field.getName())) {
                    exception.addAttributeType(name,fieldType);
                    continue;
                }
                exception.addType(name,fieldType);
            }
            // Only the exception class is queued for emission; the bean mapper does not emit the
            // bean itself when isException is set.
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
