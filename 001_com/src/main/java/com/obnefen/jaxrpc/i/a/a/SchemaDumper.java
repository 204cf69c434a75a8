/*
 * Writes one XSD schema model as a DOM document whose root is a schema element. dump resets the
 * shared document, declares the target namespace and fixed prefixes on the root, and records each
 * namespace-to-prefix pair in ns2PrefixMap. It then walks the model top-down: complex types, their
 * sequences and complex contents, restrictions, attributes and elements, each handler creating its
 * element under the one passed in. Only complex types are emitted at the top level. The schema and
 * root are kept in fields, so a second dump replaces them.
 */
package com.obnefen.jaxrpc.i.a.a;

import com.obnefen.jaxrpc.f.NamespaceDeclaration;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SchemaDumper extends AbstractXmlWriter {

    protected com.obnefen.jaxrpc.f.e.XSDSchema xsdSchema;
    protected Element schemaElem;

    public Document dump(com.obnefen.jaxrpc.f.e.SchemaElement xsdSchema) {

        // The argument must be an XSDSchema; any other SchemaElement fails this cast.
        this.xsdSchema = (com.obnefen.jaxrpc.f.e.XSDSchema) xsdSchema;

        createDocument();

        this.schemaElem = this.doc.createElement("schema");
        this.doc.appendChild(this.schemaElem);

        this.schemaElem.setAttribute("targetNamespace", this.xsdSchema.getTargetNamespace());

        this.schemaElem.setAttribute("xmlns:tns", this.xsdSchema.getTargetNamespace());
        this.ns2PrefixMap.put(this.xsdSchema.getTargetNamespace(), "tns");

        this.schemaElem.setAttribute("xmlns", "http://www.w3.org/2001/XMLSchema");
        // The XMLSchema namespace is put twice, first with the empty prefix and then with xsd, so
        // the later xsd entry is what a lookup returns.
        this.ns2PrefixMap.put("http://www.w3.org/2001/XMLSchema", "");

        this.schemaElem.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        this.ns2PrefixMap.put("http://www.w3.org/2001/XMLSchema", "xsd");

        this.schemaElem.setAttribute("xmlns:soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
        this.ns2PrefixMap.put("http://schemas.xmlsoap.org/soap/encoding/", "soapenc");

        this.schemaElem.setAttribute("xmlns:wsdl", "http://schemas.xmlsoap.org/wsdl/");
        this.ns2PrefixMap.put("http://schemas.xmlsoap.org/wsdl/", "wsdl");

        // Namespace declarations from the schema come last, so a prefix such as tns declared there
        // replaces the attribute value set above, and its namespace is mapped to that prefix.
        Map nsDefs = this.xsdSchema.getNamespaceDefinitions();
        Iterator iter = nsDefs.keySet().iterator();
        while (iter.hasNext()) {
            String prefix = (String) iter.next();
            NamespaceDeclaration nsDef = (NamespaceDeclaration) nsDefs.get(prefix);

            String ns = nsDef.getValue();
            
            this.schemaElem.setAttribute(new StringBuffer().append("xmlns:").append(prefix).toString(), ns);

            this.ns2PrefixMap.put(ns, prefix);
        }

        // complex types
        com.obnefen.jaxrpc.f.e.SchemaElement[] elems = this.xsdSchema.getSchemaElements(6);
        for (int i = 0; i < elems.length; i++) {
            handleComplexType((com.obnefen.jaxrpc.f.e.ComplexType) elems[i], this.schemaElem);
        }

        return this.doc;
    }


    protected void handleComplexType(com.obnefen.jaxrpc.f.e.ComplexType complexType, Element parentElem) {

        Element complexTypeElem = newElement(parentElem, "complexType");

        String name = complexType.getName().getLocalPart();
        if (name != null) {
            appendAttribute(complexTypeElem, "name", name);
        }


        // sequences
        com.obnefen.jaxrpc.f.e.SchemaElement[] elems = complexType.getSchemaElements(16);
        for (int i = 0; i < elems.length; i++) {
            handleSequence((com.obnefen.jaxrpc.f.e.Sequence) elems[i], complexTypeElem);
        }

        // complex contents
        com.obnefen.jaxrpc.f.e.SchemaElement[] complexContents = complexType.getSchemaElements(13);

        for (int i = 0; i < complexContents.length; i++) {
            handleComplexContents((com.obnefen.jaxrpc.f.e.ComplexContent) complexContents[i], complexTypeElem);
        }
    }

    protected void handleComplexContents(com.obnefen.jaxrpc.f.e.ComplexContent complexContent, Element parentElem) {

        Element complexContentElem = newElement(parentElem, "complexContent");

        // restrictions
        com.obnefen.jaxrpc.f.e.SchemaElement[] elems = complexContent.getSchemaElements(14);
        for (int i = 0; i < elems.length; i++) {
            handleRestriction((com.obnefen.jaxrpc.f.e.Restriction) elems[i], complexContentElem);
        }
    }

    protected void handleRestriction(com.obnefen.jaxrpc.f.e.Restriction restriction, Element parentElem) {

        Element restrictionElem = newElement(parentElem, "restriction");

        // base is written as given, before any nested attribute declarations.
        appendAttribute(restrictionElem, "base", restriction.getBase());

        // attributes
        com.obnefen.jaxrpc.f.e.SchemaElement[] elems = restriction.getSchemaElements(10);
        for (int i = 0; i < elems.length; i++) {
            handleAttribute((com.obnefen.jaxrpc.f.e.XSDAttribute) elems[i], restrictionElem);
        }
    }

    protected void handleAttribute(com.obnefen.jaxrpc.f.e.XSDAttribute attribute, Element parentElem) {

        Element attributeElem = newElement(parentElem, "attribute");

        // ref is always written; the array type is added only for arrays.
        appendAttribute(attributeElem, "ref", attribute.getRef());

        if (attribute.isArray()) {
            // wsdl:arrayType relies on the wsdl prefix declared on the root in dump.
            appendAttribute(attributeElem, "wsdl:arrayType", attribute.getArrayType());
        }
    }

    protected void handleSequence(com.obnefen.jaxrpc.f.e.Sequence sequence, Element parentElem) {

        Element sequenceElem = newElement(parentElem, "sequence");

        // elements
        com.obnefen.jaxrpc.f.e.SchemaElement[] elems = sequence.getSchemaElements(9);
        for (int i = 0; i < elems.length; i++) {
            handleElement((com.obnefen.jaxrpc.f.e.XSDElement) elems[i], sequenceElem);
        }
    }


    protected void handleElement(com.obnefen.jaxrpc.f.e.XSDElement elementDecl, Element parentElem) {

        Element elementElem = newElement(parentElem, "element");

        String elementName = elementDecl.getName().getLocalPart();
        if (elementName != null) {
            appendAttribute(elementElem, "name", elementName);
        }
        appendAttribute(elementElem, "type", elementDecl.getType());

        // -1 leaves the occurrence attribute out, and Integer.MAX_VALUE is written as unbounded;
        // anything else is written as its number. So maxOccurs of Integer.MAX_VALUE gives
        // maxOccurs="unbounded", and minOccurs of 0 gives minOccurs="0".
        int minOccurs = elementDecl.getMinOccurs();
        int maxOccurs = elementDecl.getMaxOccurs();

        if (minOccurs != -1) {
            if (minOccurs == Integer.MAX_VALUE) {
                appendAttribute(elementElem, "minOccurs", "unbounded");
            }
            else {
                appendAttribute(elementElem, "minOccurs", minOccurs);
            }
        }

        if (maxOccurs != -1) {
            if (maxOccurs == Integer.MAX_VALUE) {
                appendAttribute(elementElem, "maxOccurs", "unbounded");
            }
            else {
                appendAttribute(elementElem, "maxOccurs", maxOccurs);
            }
        }

    }
}
