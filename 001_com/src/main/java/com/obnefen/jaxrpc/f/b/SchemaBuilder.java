package com.obnefen.jaxrpc.f.b;

import com.obnefen.jaxrpc.f.e.XSDFactory;
import com.obnefen.jaxrpc.f.e.XSDInclude;
import com.obnefen.jaxrpc.f.e.XSDSimpleType;
import com.obnefen.jaxrpc.f.e.XSDList;
import com.obnefen.jaxrpc.f.e.XSDEnumeration;
import com.obnefen.jaxrpc.f.e.XSDPattern;
import com.obnefen.jaxrpc.f.e.XSDExtension;
import com.obnefen.jaxrpc.f.e.XSDAttributeGroup;
import com.obnefen.jaxrpc.f.e.XSDAll;
import com.obnefen.jaxrpc.f.e.SchemaElementContainer;
import com.obnefen.jaxrpc.f.NamespaceDeclaration;
import com.obnefen.jaxrpc.util.JAXRPCQName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

import org.apache.log4j.Category;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SchemaBuilder {

   private static final Category log =
      Category.getInstance(SchemaBuilder.class.getName());

   /**
    * A map of xpath and associated jaxrpc meta model object.
    */
   protected Map xpath2Metamodel = new HashMap();

   /**
    * The factory we use for creating any jaxrpc meta model objects
    */
   protected XSDFactory factory;

   /** The schema that is associated with this builder */
   protected com.obnefen.jaxrpc.f.e.XSDSchema schema;

   /** The wsdl definition this schema is part of */
   protected com.obnefen.jaxrpc.f.d.a_2 wsdlDefinition;

   /**
    * List of already known schemas. A schema found in this list
    * is reused instead of creating a new one.
    */
   protected List knownSchemas;

   /**
    * The factory is fixed to one implementation; knownSchemas stays null until setKnownSchemas is
    * called, in which case every schema element creates a new schema.
    */
   public SchemaBuilder(com.obnefen.jaxrpc.f.d.a_2 aWsdlDefinition) {
      factory = new com.obnefen.jaxrpc.f.e.a.SchemaElementFactory();
      wsdlDefinition = aWsdlDefinition;
   }

   /**
    * Allows you set the list of already known schemas.
    * Also resets the schema currently under construction.
    */
   public void setKnownSchemas(List someKnownSchemas) {
      // The list is kept by reference and only read here; the builder never adds the schema it
      // builds to it.
      knownSchemas = someKnownSchemas;
      schema = null;
   }

   /**
    * Returns the schema that is currently being build
    * by this builder.
    */
   public com.obnefen.jaxrpc.f.e.XSDSchema getSchema() {
      return schema;
   }

   /**
    * Called whenever a schema element is encountered.
    */
   public void visitSchema(Element aSchemaElement) {
      if (log.isDebugEnabled()) {
         log.debug(
            "visitSchema: "
               + aSchemaElement.getNodeName());
      }

      String targetNS = aSchemaElement.getAttribute("targetNamespace");

      // Look in the list of known schemas if this schema
      // is known. It might be the case that the schema has
      // been imported more than once.
      if (knownSchemas != null) {
         Iterator itr = knownSchemas.iterator();
         while (itr.hasNext()) {
            com.obnefen.jaxrpc.f.e.XSDSchema candidate = (com.obnefen.jaxrpc.f.e.XSDSchema) itr.next();
            // The loop does not stop on a match, so if several known schemas share the target
            // namespace the last one wins. A schema left over from a previous call is only cleared
            // by setKnownSchemas, so calling visitSchema twice without it reuses the earlier
            // schema even when namespaces differ.
            if (targetNS.equals(candidate.getTargetNamespace())) {
               schema = candidate;
            }
         }
      }

      // If we did not find a known schema then create
      // a new
      if (schema == null) {
         String elformdef = aSchemaElement.getAttribute("elementFormDefault");
         String attformdef =
            aSchemaElement.getAttribute("attributeFormDefault");
         schema = factory.createXSDSchema(elformdef, attformdef);
      }

      // Set even on a reused schema; the value is the same namespace it was matched on, or "" when
      // the attribute is absent, since getAttribute returns the empty string rather than null.
      schema.setTargetNamespace(targetNS);

      // Get any xmlns namespace definitions and add these...
      NamedNodeMap attributes = aSchemaElement.getAttributes();
      // Every xmlns declaration on the element is added, so a reused schema accumulates duplicate
      // definitions each time it is visited again.
      for (int i = 0; i < attributes.getLength(); i++) {
         Node attribute = attributes.item(i);
         // TODO: fix this ugly comparison
         if ("xmlns".equals(attribute.getLocalName())) {
            //  namespace definition - assume no-prefix
            NamespaceDeclaration namespaceDef = factory.createNamespaceDefinition();
            namespaceDef.setPrefix("");
            namespaceDef.setValue(attribute.getNodeValue());
            schema.addNamespaceDefinition(namespaceDef);
         } else if ("xmlns".equals(attribute.getPrefix())) {
            //  namespace definition
            NamespaceDeclaration namespaceDef = factory.createNamespaceDefinition();
            namespaceDef.setPrefix(attribute.getLocalName());
            namespaceDef.setValue(attribute.getNodeValue());
            schema.addNamespaceDefinition(namespaceDef);
         }
      } // end of for loop


      // getAttribute returns "" when absent, so this check always passes and a default namespace
      // definition is added even when none was declared, with an empty value. A declared xmlns
      // ends up added twice, once here and once in the loop.
      String xmlns = aSchemaElement.getAttribute("xmlns");
      // Because an empty-valued default definition always exists,
      // findNamespaceDefinitionByPrefix("") later finds some definition; which one it returns
      // depends on its own lookup order.
      if (xmlns != null) {
         NamespaceDeclaration namespaceDef = factory.createNamespaceDefinition();
         namespaceDef.setPrefix("");
         namespaceDef.setValue(xmlns);
         schema.addNamespaceDefinition(namespaceDef);
      }


      // Register the current element in the meta-model map
      xpath2Metamodel.put(getUniqueXPath(aSchemaElement), schema);

   }

   /**
    * Called whenever an import node is encountered in the schema.
    */
   public void visitImport(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitImport: " + anElement.getNodeName());
      }

      com.obnefen.jaxrpc.f.e.XSDImport imp = factory.createXSDImport();
      imp.setNamespace(anElement.getAttribute("namespace"));
      String schemaLoc = anElement.getAttribute("schemaLocation");
      // getAttribute never returns null, so the location is always set, to "" when the attribute
      // is absent.
      if (schemaLoc != null) {
         imp.setSchemaLocation(schemaLoc);
      }

      insertElementIntoMetaModel(imp, anElement);
   }

   /**
    * Called whenever an include node is encountered in the schema.
    */
   public void visitInclude(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitInclude: " + anElement.getNodeName());
      }


      XSDInclude include = factory.createXSDInclude();

      String schemaLoc = anElement.getAttribute("schemaLocation");
      if (schemaLoc != null) {
         include.setSchemaLocation(schemaLoc);
      }

      insertElementIntoMetaModel(include, anElement);
   }

   /**
    * Called whenever a complex-type is encountered in the schema.
    *
    * @param anElement - the complex-type node
    */
   public void visitComplexType(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug(
            "visitComplexType: "
               + anElement.getNodeName()
               + " - "
               + anElement.getAttribute("name"));
      }

      com.obnefen.jaxrpc.f.e.ComplexType ct = factory.createXSDComplexType();

      // If the complex-type is named its should have
      // a qname; an unnamed complex type keeps a null qname
      String ctName = anElement.getAttribute("name");
      // Names are placed in the target namespace of the current schema, so visitSchema must have
      // set schema before this runs or it fails with NullPointerException.
      if (ctName != null && ctName.length() != 0) {
         // For now we assume the name is in the default namespace
         String tns = schema.getTargetNamespace();
         ct.setName(new QName(tns, ctName));
      }

      insertElementIntoMetaModel(ct, anElement);
   }


   /**
    * Called whenever a simple-type is encountered in the schema.
    *
    * @param anElement - the simple-type node
    */
   public void visitSimpleType(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitSimpleType: " + anElement.getNodeName());
      }


      XSDSimpleType st = factory.createXSDSimpleType();

      // If the simple-type is named its should have
      // a qname; an unnamed simple type keeps a null qname
      String stName = anElement.getAttribute("name");
      if (stName != null && stName.length() != 0) {
         // For now we assume the name is in the default namespace
         String tns = schema.getTargetNamespace();
         st.setName(new QName(tns, stName));
      }

      insertElementIntoMetaModel(st, anElement);
   }


   /**
    * Called whenever a list meta data element is encountered in a schema.
    *
    * @param anElement - the list node
    */
   public void visitList(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitList: " + anElement.getNodeName());
      }

      XSDList lst = factory.createXSDList();
      // A missing itemType yields "", which resolves through the default namespace to a QName with
      // an empty local part rather than failing.
      lst.setItemType(getQNameFromAttributeValue(
         anElement.getAttribute("itemType")));

      insertElementIntoMetaModel(lst, anElement);
   }

   /**
    * Called whenever a simpleContent meta data element is encountered in a schema.
    *
    * @param anElement - the simpleContent node
    */
   public void visitSimpleContent(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitSimpleContent: " + anElement.getNodeName());
      }

      insertElementIntoMetaModel(factory.createXSDSimpleContent(), anElement);
   }

   /**
    * Create enumeration and let it get added to its parent.
    */
   public void visitEnumeration(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitEnumeration: " + anElement.getNodeName());
      }

      XSDEnumeration enumeration = factory.createXSDEnumeration();

      String enumValue = anElement.getAttribute("value");
      if (enumValue != null && enumValue.length() != 0) {
         enumeration.setValue(enumValue);
         insertElementIntoMetaModel(enumeration, anElement);
      } else {
         // An empty value attribute is rejected as well as an absent one, because getAttribute
         // returns "" for both.
         throw new JAXRPCException("Enumeration must have a value attribute");
      }
   }

   /**
    * Create pattern and let it get added to its parent.
    */
   public void visitPattern(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitPattern: " + anElement.getNodeName());
      }

      XSDPattern pattern = factory.createXSDPattern();

      String patternValue = anElement.getAttribute("value");
      if (patternValue != null && patternValue.length() != 0) {
         pattern.setValue(patternValue);
         insertElementIntoMetaModel(pattern, anElement);
      } else {
         throw new JAXRPCException("Pattern must have a value attribute");
      }
   }

   /**
    * Create extension and let it get added to its parent.
    */
   public void visitExtension(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitExtension: " + anElement.getNodeName());
      }

      XSDExtension ext = factory.createXSDExtension();

      String base = anElement.getAttribute("base");
      if (base != null && base.length() != 0) {
         // Example: "xsd:string" splits to ["xsd","string"]; "string" alone uses the default
         // namespace. In the one-part case a null namespace from the wsdl lookup is not checked
         // and produces a QName in no namespace.
         String[] baseVals = base.split(":");
         String namespaceURI = null;
         String localPart = null;

         // If no prefix then the extension is in default namespace,
         // i.e. either from no namespace or targetNamespace
         if (baseVals.length == 1) {
            // Find the default namespace definition i.e. schema namespace
            NamespaceDeclaration namespaceDef =
               schema.findNamespaceDefinitionByPrefix("");
            if (namespaceDef != null) {
               namespaceURI = namespaceDef.getValue();
            } else {
               // Must be in wsdl namespace - get it from wsdl defs
               namespaceURI =
                  wsdlDefinition.getNamespaceURIFromPrefix("");
            }
            localPart = baseVals[0];
         } else if (baseVals.length == 2) {
            NamespaceDeclaration namespaceDef =
               schema.findNamespaceDefinitionByPrefix(baseVals[0]);
            if (namespaceDef != null) {
               namespaceURI = namespaceDef.getValue();
            } else {
               // Must be in wsdl namespace - get it from wsdl defs
               namespaceURI =
                  wsdlDefinition.getNamespaceURIFromPrefix(baseVals[0]);
            }

            if (namespaceURI == null) {
               throw new JAXRPCException(
                  "No namespaceURI found for prefix: " + baseVals[0]);
            }
            localPart = baseVals[1];
         } else {
            throw new JAXRPCException(
               "Invalid format of base attribute for extension: " + base);
         }

         ext.setBase(new QName(namespaceURI, localPart));

         insertElementIntoMetaModel(ext, anElement);
      } else {
         throw new JAXRPCException("Extension must have a base attribute");
      }
   }

   /**
    * Called when a complexContent meta data element is encountered by visitor.
    * @param anElement - the complexContent element in a schema.
    */
   public void visitComplexContent(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitComplexContent: " + anElement.getNodeName());
      }

      com.obnefen.jaxrpc.f.e.ComplexContent complexCont = factory.createXSDComplexContent();

      String isMixedString = anElement.getAttribute("mixed");
      if (isMixedString != null && isMixedString.length() != 0) {
         // Boolean.valueOf treats anything other than a case-insensitive "true" as false.
         complexCont.setMixed(Boolean.valueOf(isMixedString));
      }

      insertElementIntoMetaModel(complexCont, anElement);
   }

   /**
    * Called when a restriction meta data element is encountered by visitor.
    * @param anElement - the restriction element in a schema.
    */
   public void visitRestriction(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitRestriction: " + anElement.getNodeName());
      }

      com.obnefen.jaxrpc.f.e.Restriction restriction = factory.createXSDRestriction();

      String restrictionBase = anElement.getAttribute("base");
      // Base is a qname
      restriction.setBase(getQNameFromAttributeValue(restrictionBase));

      insertElementIntoMetaModel(restriction, anElement);
   }

   /**
    * Called when an attribute meta data element is encountered
    * by visitor.
    * @param anElement - the attribute element in a schema.
    */
   public void visitAttribute(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitAttribute: " + anElement.getNodeName());
      }

      com.obnefen.jaxrpc.f.e.XSDAttribute attribute = factory.createXSDAttribute();

      // Get any name
      String name = anElement.getAttribute("name");
      if (name != null && name.length() != 0) {
         // Name should be an nc name and thus be in the default
         // namespace, i.e. should be in namespace specified by targetNamespace
         String tns = schema.getTargetNamespace();
         attribute.setName(new QName(tns, name));
      }

      // Get any use
      String use = anElement.getAttribute("use");
      if (use != null && use.length() != 0) {
         attribute.setUse(use);
      }

      // Get any type
      String type = anElement.getAttribute("type");
      if (type != null && type.length() != 0) {
         String namespaceURI = null;
         String localPart = null;
         String[] typeVals = type.split(":");

         // If no prefix then the attribute type is in default namespace,
         // i.e. either from no namespace or targetNamespace
         if (typeVals.length == 1) {
            // Find the default namespace definition i.e. schema namespace
            NamespaceDeclaration namespaceDef =
               schema.findNamespaceDefinitionByPrefix("");
            if (namespaceDef != null) {
               namespaceURI = namespaceDef.getValue();
            } else {
               // Must be in wsdl namespace - get it from wsdl defs
               namespaceURI =
                  wsdlDefinition.getNamespaceURIFromPrefix("");
            }
            localPart = typeVals[0];
         } else if (typeVals.length == 2) {
            NamespaceDeclaration namespaceDef =
               schema.findNamespaceDefinitionByPrefix(typeVals[0]);
            if (namespaceDef != null) {
               namespaceURI = namespaceDef.getValue();
            } else {
               // Must be in wsdl namespace - get it from wsdl defs
               namespaceURI =
                  wsdlDefinition.getNamespaceURIFromPrefix(typeVals[0]);
            }

            if (namespaceURI == null) {
               throw new JAXRPCException(
                  "No namespaceURI found for prefix: " + typeVals[0]);
            }
            localPart = typeVals[1];
         } else {
            throw new JAXRPCException(
               "Invalid format of type attribute for attribute type: " + type);
         }

         attribute.setType(new QName(namespaceURI, localPart));
      }

      // Get any ref
      String ref = anElement.getAttribute("ref");
      if (ref != null && ref.length() != 0) {
         // QName of referenced attribute
         attribute.setRef(getQNameFromAttributeValue(ref));
      }

      // Get any arrayType. Get prefix for wsdl namespace
      String wsdlPrefix = null;
      NamespaceDeclaration namespaceDef =
         schema.findNamespaceDefinitionByURI("http://schemas.xmlsoap.org/wsdl/");
      if (namespaceDef != null) {
         wsdlPrefix = namespaceDef.getPrefix();
      }

      if (wsdlPrefix == null) {
         wsdlPrefix =
            wsdlDefinition.getPrefixFromNamespaceURI("http://schemas.xmlsoap.org/wsdl/");
      }

      String arrayType =
         anElement.getAttribute(wsdlPrefix + ":arrayType");
      if (arrayType != null && arrayType.length() != 0) {
         attribute.setArray(true);
         attribute.setArrayType(getQNameFromAttributeValue(arrayType));
      }

      insertElementIntoMetaModel(attribute, anElement);
   }

   /**
    * Called when an attributeGroup meta data element is encountered
    * by visitor.
    * @param anElement - the attributeGroup element in a schema.
    */
   public void visitAttributeGroup(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitAttributeGroup: " + anElement.getNodeName());
      }

      XSDAttributeGroup attributeGroup = factory.createXSDAttributeGroup();

      // Get any name - name is in default namespace
      String name = anElement.getAttribute("name");
      if (name != null && name.length() != 0) {
         // Name should be an nc name and thus be in the default
         // namespace, i.e. should be in namespace specified by targetNamespace
         String tns = schema.getTargetNamespace();
         attributeGroup.setName(new QName(tns, name));
      }

      // Get any ref
      String ref = anElement.getAttribute("ref");
      if (ref != null && ref.length() != 0) {
         attributeGroup.setRef(getQNameFromAttributeValue(ref));
      }

      insertElementIntoMetaModel(attributeGroup, anElement);
   }

   /**
    * Called when a sequence meta data element is encountered by visitor.
    * @param anElement - the sequence element in a schema.
    */
   public void visitSequence(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitSequence: " + anElement.getNodeName());
      }

      com.obnefen.jaxrpc.f.e.Sequence seq = factory.createXSDSequence();

      String maxOccurs = anElement.getAttribute("maxOccurs");
      if (maxOccurs != null && maxOccurs.length() != 0) {
         if (maxOccurs.equalsIgnoreCase("unbounded")) {
            // "unbounded" is represented as Integer.MAX_VALUE; other values must be decimal
            // integers or parseInt throws NumberFormatException.
            seq.setMaxOccurs(Integer.MAX_VALUE);
         } else {
            seq.setMaxOccurs(Integer.parseInt(maxOccurs));
         }
      }

      String minOccurs = anElement.getAttribute("minOccurs");
      if (minOccurs != null && minOccurs.length() != 0) {
         seq.setMinOccurs(Integer.parseInt(minOccurs));
      }

      insertElementIntoMetaModel(seq, anElement);
   }

   /**
    * Called when a all meta data element is encountered by visitor.
    * @param anElement - the all element in a schema.
    */
   public void visitAll(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug("visitAll: " + anElement.getNodeName());
      }

      XSDAll all = factory.createXSDAll();

      String maxOccurs = anElement.getAttribute("maxOccurs");
      if (maxOccurs != null && maxOccurs.length() != 0) {
         // Unlike sequence and element, "unbounded" is not accepted here and throws
         // NumberFormatException.
         all.setMaxOccurs(Integer.parseInt(maxOccurs));
      }

      String minOccurs = anElement.getAttribute("minOccurs");
      if (minOccurs != null && minOccurs.length() != 0) {
         all.setMinOccurs(Integer.parseInt(minOccurs));
      }

      insertElementIntoMetaModel(all, anElement);
   }

   /**
    * Called when an element meta data element is encountered by visitor.
    * @param anElement - the element element in a schema.
    */
   public void visitElement(Element anElement) {
      if (log.isDebugEnabled()) {
         log.debug(
            "visitElement: "
               + anElement.getNodeName()
               + "  - "
               + anElement.getAttribute("name"));
      }

      com.obnefen.jaxrpc.f.e.XSDElement element = factory.createXSDElement();

      // If the element is named its should have
      // a qname
      String eltName = anElement.getAttribute("name");
      if (eltName != null && eltName.length() != 0) {
         // For now we assume the name is in the default namespace

         String tns = schema.getTargetNamespace();
         // The element name records the schema's elementFormDefault so qualification can be
         // decided when the name is written.
         element.setName(
            new JAXRPCQName(tns, eltName, schema.getElementFormDefault()));
      }

      String maxOccurs = anElement.getAttribute("maxOccurs");
      if (maxOccurs != null && maxOccurs.length() != 0) {
         if (maxOccurs.equalsIgnoreCase("unbounded")) {
            element.setMaxOccurs(Integer.MAX_VALUE);
         } else {
            element.setMaxOccurs(Integer.parseInt(maxOccurs));
         }
      }

      String minOccurs = anElement.getAttribute("minOccurs");
      if (minOccurs != null && minOccurs.length() != 0) {
         element.setMinOccurs(Integer.parseInt(minOccurs));
      }

      String nillable = anElement.getAttribute("nillable");
      if (nillable != null && nillable.length() != 0) {
         // Any value other than a case-insensitive "true" yields false.
         element.setNillable(Boolean.valueOf(nillable));
      }

      String type = anElement.getAttribute("type");
      if (type != null && type.length() != 0) {
         // The type is referenced by a qname
         element.setType(getQNameFromAttributeValue(type));
      }

      insertElementIntoMetaModel(element, anElement);
   }


   /**
    * Returns a xpath that is unique for the supplied node. This implies
    * that given the xpath a node can be retrieved in the DOM document.
    *
    * @param aNode
    */
   protected String getUniqueXPath(Node aNode) {
      StringBuffer xpathBuff = new StringBuffer();
      // The path is computed relative to a node named "schema", so two schema elements in one
      // document produce distinct keys only if calculateUniquePath distinguishes them by position.
      com.obnefen.jaxrpc.util.d.c.calculateUniquePath(aNode, xpathBuff, "schema");
      return xpathBuff.toString();
   }

   /**
    * Inserts the supplied element into the metamodel hierarchy under the
    * metamodel object registered for the parent node, and registers it
    * under its own xpath.
    */
   protected void insertElementIntoMetaModel(
      com.obnefen.jaxrpc.f.e.SchemaElement element,
      Element elementNode) {

      /* 
       * It is obvious when visiting schema related elements in
       * a schema hierachy that when encountering any other element
       * than a schema element, the element will be a child of some other 
       * element encountered before.</p>
       * We can use this observation, along with the fact that since
       * the metamodel class hierachy is in fact the same structure as the
       * DOM Element hierarchy, to insert a node in the metamodel class 
       * hierarchy <strong>before</strong> the element has been parsed.
       */

      String parentXPath = getUniqueXPath(elementNode.getParentNode());


      if (log.isDebugEnabled()) {
         log.debug("Inserting into model under XPath: " + parentXPath);
      }

      // Every visited element must have its parent registered first, so visitSchema has to run
      // before any child visit, and children must be visited after their parents (document order).
      // A child whose parent kind was never visited, such as one under an element type with no
      // visit method, ends in the exception below.
      if (xpath2Metamodel.containsKey(parentXPath)) {
         // The parent is cast to t, so every meta model object used as a parent must implement t,
         // or this throws ClassCastException.
         SchemaElementContainer parent = (SchemaElementContainer) xpath2Metamodel.get(parentXPath);
         // Assume that element can and should be added to parent
         parent.addSchemaElement(element);

         // In addition we register the element in the meta-model map
         xpath2Metamodel.put(getUniqueXPath(elementNode), element);

      } else {
         // Meta-model inconsistency probably due to code
         // error or malformed document. Report the error.
         throw new com.obnefen.jaxrpc.f.WsdlGenerationException("No meta model object registered for xpath: "
               + parentXPath);
      }
   }

   /**
    * Resolves a prefixed or unprefixed attribute value into a QName.
    */
   protected QName getQNameFromAttributeValue(String value) {
      // String.split drops trailing empty strings, so "tns:" yields one piece and is treated as an
      // unprefixed name whose local part still contains the colon, while ":x" yields ["", "x"] and
      // is looked up under the empty prefix. Values with more than one colon also take the
      // unprefixed path with the whole value as local part.
      String[] baseVals = value.split(":");

      // Any value that does not split into exactly two parts is taken as an NCName. It resolves
      // only against a default (empty prefix) namespace declared on the schema. Unlike the
      // prefixed branch, it never falls back to the wsdl definition and throws instead.
      if (baseVals.length != 2) {
         // Its a NCName and thus lives in default namespace

         // Find the default namespace definition i.e. schema namespace
         NamespaceDeclaration namespaceDef =
            schema.findNamespaceDefinitionByPrefix("");

         if (namespaceDef != null) {
            return new QName(namespaceDef.getValue(), value);
         } else {
            // Now what? The attribute value should be a qname. We
            // have no prefix for it means that it is an NCName and
            // thus must be in the default namespace i.e. targetNamespace
            throw new com.obnefen.jaxrpc.f.WsdlGenerationException(
               "Unexpected format of attribute value : " + value);
         }
      } else {
         // Attribute should be defined using a QName
         String prefix = baseVals[0];
         String lname = baseVals[1];
         String namespaceUri = null;

         NamespaceDeclaration namespaceDef =
            schema.findNamespaceDefinitionByPrefix(prefix);
         if (namespaceDef != null) {
            namespaceUri = namespaceDef.getValue();
         }

         // Nope that did not work, try wsdl definition
         if (namespaceUri == null) {
            // Schema-level declarations win over wsdl-level ones for the same prefix; the wsdl
            // definition is consulted only when the schema has no match.
            namespaceUri =
               wsdlDefinition.getNamespaceURIFromPrefix(prefix);
         }

         if (namespaceUri != null) {
            // The prefix is kept on the QName so it can be written back out with the same prefix
            // it was declared under.
            return new QName(namespaceUri, lname, prefix);
         } else {
            throw new com.obnefen.jaxrpc.f.WsdlGenerationException(
               "Could not find a namespaceURI for prefix: " + prefix);
         }
      }
   }
}
