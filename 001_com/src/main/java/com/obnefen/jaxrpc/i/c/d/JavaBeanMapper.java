/*
 * Builds a Java bean class, plus a holder class, from a complex type's content model. mapType
 * walks the type's children in order and passes the current bean into each derive method, so the
 * first child that produces content creates the bean and later children add fields to that same
 * instance. createJavaBeanClass resolves the package, registers the bean in the context's type
 * registry and applies variable name mappings; createHolderClass registers the matching holder. A
 * newly created bean and its holder are queued on the emitter unless an exception type is being
 * mapped. Element fields come from ElementMapper and attribute fields from AttributeMapper.
 */
package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.eas.api.metamodel.JavaXMLTypeMapping;
import com.obnefen.jaxrpc.e.TypeRegistry;
import com.obnefen.jaxrpc.f.e.ComplexType;
import com.obnefen.jaxrpc.f.e.ComplexContent;
import com.obnefen.jaxrpc.f.e.SchemaElement;
import com.obnefen.jaxrpc.f.e.XSDAttribute;
import com.obnefen.jaxrpc.f.e.Sequence;
import com.obnefen.jaxrpc.f.e.XSDSchema;
import com.obnefen.jaxrpc.f.e.XSDSimpleContent;
import com.obnefen.jaxrpc.f.e.XSDAll;
import com.obnefen.jaxrpc.f.e.NamedJavaType;
import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.JavaBean;
import com.obnefen.jaxrpc.i.b.JavaHolder;
import com.obnefen.jaxrpc.util.JAXRPCQName;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

public class JavaBeanMapper
extends MapperBase {
    protected String name=null;
    protected QName xmlName=null;
    protected ComplexType complexType=null;
    /**
     * These fields are set by mapType and read by every helper, so the helpers may only run after
     * mapType has stored them.
     */
    protected MapperContext mapperContext=null;
    protected TypeRegistry typeRepos=null;

    public JavaBeanMapper(String name,QName xmlName,String namespace,XSDSchema schema) {
        super(namespace,schema);
        this.name=name;
        this.xmlName=xmlName;
    }

    public JavaType mapType(SchemaElement element,MapperContext context,boolean isException) {
        this.mapperContext=context;
        this.typeRepos=context.getTypeRepository();
        this.complexType=(ComplexType)element;
        SchemaElement[] elements=this.complexType.getSchemaElements();
        int count=0;
        JavaBean bean=null;
        count=elements.length;
        // Each branch's return value replaces bean and is passed to the next child's branch, so
        // the value left after the last child is the result.
        for(int i=0;i<elements.length;++i) {
            switch(elements[i].getSchemaElementType().getTypeValue()) {
            case 10: {
                bean=this.deriveFromAttribute(elements[i],isException,bean);
                break;
            }
            case 13: {
                bean=(JavaBean)this.deriveFromComplexContent((ComplexContent)elements[i],isException,bean);
                break;
            }
            case 12: {
                bean=(JavaBean)this.deriveFromSimpleContent((XSDSimpleContent)elements[i],isException,bean);
                break;
            }
            case 16: {
                bean=(JavaBean)this.deriveFromSequence((Sequence)elements[i],null,isException,bean);
                break;
            }
            case 17: {
                bean=(JavaBean)this.deriveFromAll((XSDAll)elements[i],null,isException,bean);
                break;
            }
            case 5: {
                bean=(JavaBean)this.deriveFromSimpleType(isException,bean);
                break;
            }
            }
        }
        return bean;
    }

    private JavaBean deriveFromAttribute(SchemaElement attributeElement,boolean isException,JavaBean bean) {
        JavaHolder holder=null;
        // The Java-XML mapping is looked up for the current type QName and handed to
        // AttributeMapper, which can use it to rename the attribute.
        JavaXMLTypeMapping javaXMLType=this.findJavaXMLTypeMapping(this.mapperContext.getJavaWSDLMapping(),this.mapperContext.getTypeQName());
        // A bean built by an earlier child is reused. Only a freshly created bean gets a holder,
        // which keeps one holder per bean.
        JavaBean clazz=bean!=null?bean:this.createJavaBeanClass(null,this.xsdSchema);
        if(bean==null) {
            holder=this.createHolderClass(clazz);
        }
        AttributeMapper attributeMapper=new AttributeMapper(this.namespaceURI,this.xsdSchema);
        clazz.addBeanAttributeField(attributeMapper.mapParameter((NamedJavaType)attributeElement,this.mapperContext,javaXMLType));
        // Emission happens only when this call created the bean. A bean passed in was already
        // handled by the call that created it.
        if(!isException&&bean==null) {
            this.mapperContext.getEmitter().addClassToEmit(clazz);
            if(holder!=null) {
                this.mapperContext.getEmitter().addClassToEmit(holder);
            }
        }
        return clazz;
    }

    private JavaType deriveFromSimpleContent(XSDSimpleContent simpleContent,boolean isException,JavaBean bean) {
        // Only an extension child is handled, and only its first child is inspected. A sequence
        // there adds nothing and leads to null.
        com.obnefen.jaxrpc.f.e.XSDExtension extension=(com.obnefen.jaxrpc.f.e.XSDExtension)simpleContent.getSchemaElement(15);
        if(extension!=null) {
            JavaHolder holder=null;
            SchemaElement[] elements=extension.getSchemaElements();
            switch(elements[0].getSchemaElementType().getTypeValue()) {
            case 16: {
                break;
            }
            case 10: {
                XSDAttribute attribute=(XSDAttribute)elements[0];
                JavaBean clazz=bean!=null?bean:this.createJavaBeanClass(null,this.xsdSchema);
                if(bean==null) {
                    holder=this.createHolderClass(clazz);
                }
                QName xmlTypeName=extension.getBase();
                JavaType valueType=this.resolveType(xmlTypeName,this.mapperContext,false);
                // The extension base becomes a field named _value, and the first attribute becomes
                // an attribute field. With base xsd:string and attribute lang, the bean gets
                // _value and lang. Both types are resolved with the exception flag off.
                clazz.addBeanExtensionField(cFactory.createParameter("_value",valueType));
                QName attrName=attribute.getName();
                JavaType attrType=this.resolveType(attribute.getType(),this.mapperContext,false);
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

    protected JavaType deriveFromSimpleType(boolean isException,JavaBean bean) {
        return null;
    }

    protected JavaType deriveFromSequence(Sequence sequence,ClassType extView,boolean isException,JavaBean bean) {
        // Sequence and all are handled alike: their element children become bean fields in
        // document order.
        SchemaElement[] elements=sequence.getSchemaElements(9);
        return this.deriveElements(elements,extView,isException,bean);
    }

    protected JavaType deriveFromAll(XSDAll all,ClassType extView,boolean isException,JavaBean bean) {
        SchemaElement[] elements=all.getSchemaElements(9);
        return this.deriveElements(elements,extView,isException,bean);
    }

    protected JavaBean createJavaBeanClass(ClassType extView,XSDSchema xsdSchema) {
        String targetNamespace=this.mapperContext.getTargetNamespace();
        Map namespace2Package=this.mapperContext.getNamespace2Package();
        JavaXMLTypeMapping javaXMLType=this.findJavaXMLTypeMapping(this.mapperContext.getJavaWSDLMapping(),this.mapperContext.getTypeQName());
        // The package comes from the namespace-to-package map, the Java-XML type mapping and the
        // target namespace, as computed by the base class.
        String defaultPackageName=this.calculatePackageName(namespace2Package,javaXMLType,targetNamespace);
        JAXRPCQName qname=new JAXRPCQName(this.xmlName,xsdSchema.getElementFormDefault());
        JavaBean clazz=cFactory.createJavaBean(this.name,cFactory.createPackage(defaultPackageName),qname);
        if(extView!=null) {
            clazz.addExtend(extView);
        }
        // The bean is registered under its XML name before any field is added, and the context's
        // lookup flag is passed along.
        this.typeRepos.addComplexType(qname,clazz,this.mapperContext.isLookupJavaTypes());
        if(javaXMLType!=null) {
            // The variable mappings are installed on the bean so that its field names can follow
            // the Java-XML mapping.
            clazz.initializeNameMappings(javaXMLType.getVariableMappings());
        }
        return clazz;
    }

    protected JavaHolder createHolderClass(JavaBean javaBean) {
        JavaHolder holderClass=cFactory.createHolder(javaBean);
        this.typeRepos.addHolder(javaBean.asFullyQualifiedName(),holderClass);
        return holderClass;
    }

    protected JavaType deriveElements(SchemaElement[] elements,ClassType extView,boolean isException,JavaBean bean) {
        JavaXMLTypeMapping javaXMLTypeMap=this.findJavaXMLTypeMapping(this.mapperContext.getJavaWSDLMapping(),this.mapperContext.getTypeQName());
        JavaHolder holder=null;
        JavaBean clazz=bean!=null?bean:this.createJavaBeanClass(extView,this.xsdSchema);
        if(bean==null) {
            holder=this.createHolderClass(clazz);
        }
        // Each element becomes a field through its own ElementMapper, with the Java-XML type
        // mapping passed along.
        for(int i=0;i<elements.length;++i) {
            ElementMapper elementMapper=new ElementMapper(this.namespaceURI,this.xsdSchema);
            clazz.addBeanField(elementMapper.mapParameter((NamedJavaType)elements[i],this.mapperContext,javaXMLTypeMap));
        }
        if(!isException&&bean==null) {
            this.mapperContext.getEmitter().addClassToEmit(clazz);
            if(holder!=null) {
                this.mapperContext.getEmitter().addClassToEmit(holder);
            }
        }
        return clazz;
    }

    protected JavaType deriveFromComplexContent(ComplexContent complexContent,boolean isException,JavaBean bean) {
        SchemaElement[] elements=complexContent.getSchemaElements();
        switch(elements[0].getSchemaElementType().getTypeValue()) {
        case 15: {
            com.obnefen.jaxrpc.f.e.XSDExtension extension=(com.obnefen.jaxrpc.f.e.XSDExtension)elements[0];
            QName extBase=extension.getBase();
            // The base must resolve to a class type because the bean extends it. An unresolved
            // base or a non-class base throws JAXRPCException.
            JavaType extType=this.resolveType(extBase,this.mapperContext,isException);
            if(extType==null) {
                throw new JAXRPCException(new StringBuffer().append("Could not decode type for extension base: ").append(extBase).toString());
            }
            if(!(extType instanceof ClassType)) {
                throw new JAXRPCException(new StringBuffer().append("Cannot extend a primitive type: ").append(extType.asFullyQualifiedName()).toString());
            }
            ClassType extView=(ClassType)extType;
            // Only a sequence inside the extension contributes fields, and they go into a bean
            // that extends the base. An extension without a sequence returns null.
            Sequence seq=(Sequence)extension.getSchemaElement(16);
            if(seq!=null) {
                return this.deriveFromSequence(seq,extView,isException,bean);
            }
            break;
        }
        }
        return null;
    }
}
