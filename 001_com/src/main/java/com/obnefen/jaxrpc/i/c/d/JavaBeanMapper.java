package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.eas.api.metamodel.JavaXMLTypeMapping;
import com.obnefen.jaxrpc.e.a;
import com.obnefen.jaxrpc.f.e.b;
import com.obnefen.jaxrpc.f.e.c;
import com.obnefen.jaxrpc.f.e.d;
import com.obnefen.jaxrpc.f.e.f;
import com.obnefen.jaxrpc.f.e.g;
import com.obnefen.jaxrpc.f.e.i;
import com.obnefen.jaxrpc.f.e.n;
import com.obnefen.jaxrpc.f.e.s;
import com.obnefen.jaxrpc.f.e.u;
import com.obnefen.jaxrpc.i.b.b_2;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.c_2;
import com.obnefen.jaxrpc.i.b.e;
import com.obnefen.jaxrpc.i.b.q;
import com.obnefen.jaxrpc.util.JAXRPCQName;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

/**
 * Builds a Java bean from a complexType's children. All handlers share one bean, so the first one
 * creates it and later ones add fields to it.
 */
public class JavaBeanMapper
extends MapperBase {
    protected String name=null;
    protected QName xmlName=null;
    protected b complexType=null;
    protected MapperContext mapperContext=null;
    protected a typeRepos=null;

    public JavaBeanMapper(String name,QName xmlName,String namespace,i schema) {
        super(namespace,schema);
        this.name=name;
        this.xmlName=xmlName;
    }

    public c_2 mapType(d element,MapperContext context,boolean isException) {
        this.mapperContext=context;
        this.typeRepos=context.getTypeRepository();
        this.complexType=(b)element;
        d[] elements=this.complexType.getSchemaElements();
        int count=0;
        e bean=null;
        count=elements.length;
        for(int i=0;i<elements.length;++i) {
            switch(elements[i].getSchemaElementType().getTypeValue()) {
            case 10: {
                // Each handler receives the bean built so far and returns it, so the order of
                // children decides the order of fields.
                bean=this.deriveFromAttribute(elements[i],isException,bean);
                break;
            }
            case 13: {
                bean=(e)this.deriveFromComplexContent((c)elements[i],isException,bean);
                break;
            }
            case 12: {
                bean=(e)this.deriveFromSimpleContent((n)elements[i],isException,bean);
                break;
            }
            case 16: {
                bean=(e)this.deriveFromSequence((g)elements[i],null,isException,bean);
                break;
            }
            case 17: {
                bean=(e)this.deriveFromAll((s)elements[i],null,isException,bean);
                break;
            }
            case 5: {
                bean=(e)this.deriveFromSimpleType(isException,bean);
                break;
            }
            }
        }
        return bean;
    }

    /**
     * When this call creates the bean, it also creates and emits a holder. Emission is skipped for
     * exceptions, which ComplexTypeMapper emits.
     */
    private e deriveFromAttribute(d attributeElement,boolean isException,e bean) {
        q holder=null;
        JavaXMLTypeMapping javaXMLType=this.findJavaXMLTypeMapping(this.mapperContext.getJavaWSDLMapping(),this.mapperContext.getTypeQName());
        e clazz=bean!=null?bean:this.createJavaBeanClass(null,this.xsdSchema);
        if(bean==null) {
            holder=this.createHolderClass(clazz);
        }
        AttributeMapper attributeMapper=new AttributeMapper(this.namespaceURI,this.xsdSchema);
        clazz.addBeanAttributeField(attributeMapper.mapParameter((u)attributeElement,this.mapperContext,javaXMLType));
        if(!isException&&bean==null) {
            this.mapperContext.getEmitter().addClassToEmit(clazz);
            if(holder!=null) {
                this.mapperContext.getEmitter().addClassToEmit(holder);
            }
        }
        return clazz;
    }

    private c_2 deriveFromSimpleContent(n simpleContent,boolean isException,e bean) {
        com.obnefen.jaxrpc.f.e.q extension=(com.obnefen.jaxrpc.f.e.q)simpleContent.getSchemaElement(15);
        if(extension!=null) {
            q holder=null;
            d[] elements=extension.getSchemaElements();
            // Only the first child of the extension is examined; a sequence (16) there gives null.
            switch(elements[0].getSchemaElementType().getTypeValue()) {
            case 16: {
                break;
            }
            case 10: {
                f attribute=(f)elements[0];
                e clazz=bean!=null?bean:this.createJavaBeanClass(null,this.xsdSchema);
                if(bean==null) {
                    holder=this.createHolderClass(clazz);
                }
                QName xmlTypeName=extension.getBase();
                c_2 valueType=this.resolveType(xmlTypeName,this.mapperContext,false);
                // The extended base becomes the field "_value", and the first attribute becomes an
                // attribute field.
                clazz.addBeanExtensionField(cFactory.createParameter("_value",valueType));
                QName attrName=attribute.getName();
                c_2 attrType=this.resolveType(attribute.getType(),this.mapperContext,false);
                clazz.addBeanAttributeField(cFactory.createParameter(attrName.getLocalPart(),attrType));
                if(!isException&&bean==null) {
                    this.mapperContext.getEmitter().addClassToEmit(clazz);
                    if(holder!=null) {
                        this.mapperContext.getEmitter().addClassToEmit(holder);
                    }
                }
                return clazz;
            }
            }
        }
        return null;
    }

    /**
     * Always null, which replaces any bean built from earlier children.
     */
    protected c_2 deriveFromSimpleType(boolean isException,e bean) {
        return null;
    }

    protected c_2 deriveFromSequence(g sequence,b_2 extView,boolean isException,e bean) {
        d[] elements=sequence.getSchemaElements(9);
        return this.deriveElements(elements,extView,isException,bean);
    }

    protected c_2 deriveFromAll(s all,b_2 extView,boolean isException,e bean) {
        d[] elements=all.getSchemaElements(9);
        return this.deriveElements(elements,extView,isException,bean);
    }

    protected e createJavaBeanClass(b_2 extView,i xsdSchema) {
        String targetNamespace=this.mapperContext.getTargetNamespace();
        Map namespace2Package=this.mapperContext.getNamespace2Package();
        JavaXMLTypeMapping javaXMLType=this.findJavaXMLTypeMapping(this.mapperContext.getJavaWSDLMapping(),this.mapperContext.getTypeQName());
        String defaultPackageName=this.calculatePackageName(namespace2Package,javaXMLType,targetNamespace);
        JAXRPCQName qname=new JAXRPCQName(this.xmlName,xsdSchema.getElementFormDefault());
        e clazz=cFactory.createJavaBean(this.name,cFactory.createPackage(defaultPackageName),qname);
        if(extView!=null) {
            clazz.addExtend(extView);
        }
        // The bean is registered before any fields are mapped, so element types that refer back to
        // this type can find it.
        this.typeRepos.addComplexType(qname,clazz,this.mapperContext.isLookupJavaTypes());
        if(javaXMLType!=null) {
            clazz.initializeNameMappings(javaXMLType.getVariableMappings());
        }
        return clazz;
    }

    protected q createHolderClass(e javaBean) {
        q holderClass=cFactory.createHolder(javaBean);
        this.typeRepos.addHolder(javaBean.asFullyQualifiedName(),holderClass);
        return holderClass;
    }

    protected c_2 deriveElements(d[] elements,b_2 extView,boolean isException,e bean) {
        JavaXMLTypeMapping javaXMLTypeMap=this.findJavaXMLTypeMapping(this.mapperContext.getJavaWSDLMapping(),this.mapperContext.getTypeQName());
        q holder=null;
        // The extension base is applied only when this call creates the bean. An existing bean
        // keeps its own parent.
        e clazz=bean!=null?bean:this.createJavaBeanClass(extView,this.xsdSchema);
        if(bean==null) {
            holder=this.createHolderClass(clazz);
        }
        for(int i=0;i<elements.length;++i) {
            ElementMapper elementMapper=new ElementMapper(this.namespaceURI,this.xsdSchema);
            clazz.addBeanField(elementMapper.mapParameter((u)elements[i],this.mapperContext,javaXMLTypeMap));
        }
        if(!isException&&bean==null) {
            this.mapperContext.getEmitter().addClassToEmit(clazz);
            if(holder!=null) {
                this.mapperContext.getEmitter().addClassToEmit(holder);
            }
        }
        return clazz;
    }

    protected c_2 deriveFromComplexContent(c complexContent,boolean isException,e bean) {
        d[] elements=complexContent.getSchemaElements();
        switch(elements[0].getSchemaElementType().getTypeValue()) {
        case 15: {
            // Only an extension (15) with a sequence child is handled. Other complexContent,
            // including a restriction, gives null.
            com.obnefen.jaxrpc.f.e.q extension=(com.obnefen.jaxrpc.f.e.q)elements[0];
            QName extBase=extension.getBase();
            c_2 extType=this.resolveType(extBase,this.mapperContext,isException);
            if(extType==null) {
                throw new JAXRPCException(new StringBuffer().append("Could not decode type for extension base: ").append(extBase).toString());
            }
            // A base that maps to a primitive or another non-bean type cannot be extended and
            // raises an exception.
            if(!(extType instanceof b_2)) {
                throw new JAXRPCException(new StringBuffer().append("Cannot extend a primitive type: ").append(extType.asFullyQualifiedName()).toString());
            }
            b_2 extView=(b_2)extType;
            g seq=(g)extension.getSchemaElement(16);
            if(seq!=null) {
                return this.deriveFromSequence(seq,extView,isException,bean);
            }
            break;
        }
        }
        return null;
    }
}
