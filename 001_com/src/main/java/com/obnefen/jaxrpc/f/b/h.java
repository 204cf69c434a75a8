package com.obnefen.jaxrpc.f.b;

import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.f.e.XSDInclude;
import com.obnefen.util.XmlVisitor;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Visitor that builds the schema metamodel from an XSD element,
 * following its imports and includes.
 */

public class h extends XmlVisitor {

    /**
     * JAXP property name for the schema language.
     */
    static final String JAXP_SCHEMA_LANGUAGE =
        "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

    /**
     * W3C XML Schema identifier.
     */
    static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

    // Object for visiting XSD elements
    protected SchemaBuilder xsdVisitMethods;

    // Used to keep track of the files included and imported
    private com.obnefen.jaxrpc.util.b.b twl;

    /**
     * The schema visitor is registered under the XML Schema namespace, so only elements in that
     * namespace reach it.
     */
    public h(a_2 rootDefinition, com
            .obnefen
            .jaxrpc
            .util
            .b
            .b twl) {
        super();
        this.twl = twl;
        xsdVisitMethods = new SchemaBuilder(rootDefinition);
        addVisitMethodObject(W3C_XML_SCHEMA, xsdVisitMethods);
    }

    /**
     * Builds the metamodel for the schema rooted at xsdRoot and, recursively,
     * for the schemas it imports and includes.
     * @param xsdRoot the schema element
     * @param knownSchemas receives every schema that is built
     */
    void buildMetaModel(Element xsdRoot, List knownSchemas) {
        //set the list of known schemas so that we don't define the schema objects twice
        xsdVisitMethods.setKnownSchemas(knownSchemas);
        // The schema is added to the shared list only after it has been visited. The same list is
        // passed down through every nested import and include.
        super.visit(xsdRoot);
        com.obnefen.jaxrpc.f.e.XSDSchema schema = xsdVisitMethods.getSchema();
        knownSchemas.add(schema);

        //determine if there are any includes and imports
        com.obnefen.jaxrpc.f.e.SchemaElement[] includes = schema.getSchemaElements(1);
        com.obnefen.jaxrpc.f.e.SchemaElement[] imports = schema.getSchemaElements(2);

        // A parser is built only when there is at least one import or include to follow.
        if(((includes!=null) && (includes.length!=0))
            || ((imports!=null) && (imports.length!=0))){
            //parse the includes
            //build a DocumentBuilder parser
            DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            //the parser may not accept the schemaLanguage attribute
            try{
                // A parser that rejects this attribute throws IllegalArgumentException, which is
                // ignored; parsing continues without it.
                factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
            }catch(java.lang.IllegalArgumentException e){
                ;
            }
            //don't resolve external entities in the parsed schemas
            try{
                // If the parser rejects the first feature, the second one is never set. The
                // exception is ignored, and parsing goes on with the parser's defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }catch(ParserConfigurationException e){
                ;
            }
            DocumentBuilder parser = null;
            Document xsdRootElementChild = null;

            // Any parse or I/O error is printed and ends the loop, including every import and
            // include still pending. Schemas already added to the list stay there. Imports are
            // always followed before includes.
            try{
                parser = factory.newDocumentBuilder();

                //parse the imports
                if(imports!=null){
                    for(int count = 0; count < imports.length; count++){
                        com.obnefen.jaxrpc.f.e.XSDImport theImp =
                            (com.obnefen.jaxrpc.f.e.XSDImport) imports[count];
                        //if the import statement hasn't been build previously
                        // then we do so
                        if(!theImp.isBuild()){
                            String location =
                                theImp.getSchemaLocation();
                            //we must check that the attribute is defined! default=""
                            if((location==null) || (location.length()==0))
                                continue;

                            // The location is resolved by twl against the latest import URI, not
                            // against this schema's own location.
                            String latestImp =
                                twl.getLatestImportURI();
                            InputSource source =
                                twl.getImportInputSource(latestImp, location);
                            xsdRootElementChild = parser.parse(source);
                            // The entry is marked as built before recursing, so the nested call
                            // never parses this entry again.
                            theImp.setBuild(true);
                            xsdRootElementChild.getDocumentElement().normalize();
                            buildMetaModel(xsdRootElementChild
                                .getDocumentElement(), knownSchemas);
                        }
                    }
                }
                //parse the include statements
                if(includes!=null){
                    for(int count = 0; count < includes.length; count++){
                        XSDInclude theInc =
                            (XSDInclude) includes[count];
                        //if the include statement hasn't been build previously
                        // then we do
                        //so
                        if(!theInc.isBuild()){
                            String location =
                                theInc.getSchemaLocation();
                            //we must check that the attribute is defined!
                            // default=""
                            if((location==null) || (location.length()==0))
                                continue;

                            String latestImp =
                                twl.getLatestImportURI();
                            InputSource source =
                                twl.getImportInputSource(latestImp, location);
                            xsdRootElementChild = parser.parse(source);
                            xsdRootElementChild.getDocumentElement().normalize();
                            // As with imports, the mark is set before recursing. Here it is set
                            // after normalizing rather than before.
                            theInc.setBuild(true);
                            buildMetaModel(xsdRootElementChild
                                .getDocumentElement(), knownSchemas);
                        }
                    }
                }
            }catch(ParserConfigurationException e){
                e.printStackTrace();
            }catch(SAXException e){
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }
}
