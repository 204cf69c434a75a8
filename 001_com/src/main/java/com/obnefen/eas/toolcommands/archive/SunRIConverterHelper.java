/*
 * Turns a set of Sun RI runtime descriptors, given as file paths or FileHandles, into one XML
 * string. A DescriptorList wraps the inputs, sorts them by the fixed ranks in processingOrder and
 * acts as a cursor. generateObnefenDescriptor walks that cursor and sends each descriptor through
 * transformDocument. It then merges web-app contents into one element and folds cmp-mapping
 * sections into the matching ejb elements. The docBuilder field is shared:
 * generateObnefenDescriptor creates it and transformDocument parses with it. Last, an app-name
 * element is put first and the tree is serialised by DOMPrettyPrinter behind a fixed header.
 */
package com.obnefen.eas.toolcommands.archive;

import com.obnefen.eas.util.Util;
import com.obnefen.util.dir.FileHandle;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Category;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Converts Sun RI runtime descriptors into one obnefen-app-conf document by running each through
 * an XSL stylesheet and merging the results under a single root element.
 */
public class SunRIConverterHelper {
    /**
     * These names are the suffixes the branches below match with endsWith, and the keys of
     * processingOrder; a path such as META-INF/sun-ejb-jar.xml reaches the EJB branch.
     */
    private static final String EJB_RUNTIME_FILE = "sun-ejb-jar.xml";
    private static final String WEB_RUNTIME_FILE = "sun-web.xml";
    private static final String APC_RUNTIME_FILE = "sun-application-client.xml";
    private static final String APP_RUNTIME_FILE = "sun-application.xml";
    private static final String CMP_MAPPING_FILE = "sun-cmp-mappings.xml";
    private static final String RAR_RUNTIME_FILE = "sun-connector.xml";

    private static final Category log;

    static {
        log = Category.getInstance(SunRIConverterHelper.class.getName());
    }

    /**
     * Created on each call of the protected generateObnefenDescriptor and then used by
     * transformDocument, so transformDocument works only after that method has set it.
     */
    DocumentBuilder docBuilder;
    /**
     * Resolved once per helper instance from the obnefen.install.dir setting plus lib/xml; every
     * branch below loads ri14totrifork.xsl from here.
     */
    File xslDir = new File(Util.getFile("obnefen.install.dir"), "lib" + File.separator + "xml");

    /**
     * Rank of each runtime file name, lowest processed first. The order matters: the cmp-mapping
     * step (4) looks up ejb elements that the sun-ejb-jar.xml transform (3) must already have
     * merged under the root. Every descriptor's sort key must be one of these six names, because
     * the comparators unbox the rank they look up.
     */
    static HashMap processingOrder;

    static {
        processingOrder = new HashMap();
        processingOrder.put(APP_RUNTIME_FILE, new Integer(1));
        processingOrder.put(WEB_RUNTIME_FILE, new Integer(2));
        processingOrder.put(EJB_RUNTIME_FILE, new Integer(3));
        processingOrder.put(CMP_MAPPING_FILE, new Integer(4));
        processingOrder.put(APC_RUNTIME_FILE, new Integer(5));
        processingOrder.put(RAR_RUNTIME_FILE, new Integer(6));
    }

    /**
     * The wrapper sorts the given path array in place before any descriptor is read.
     */
    public String generateObnefenDescriptor(String[] ddFiles, String archiveName) {
        return generateObnefenDescriptor(new FileBasedDescriptorList(ddFiles), archiveName);
    }

    public String generateObnefenDescriptor(FileHandle[] ddFileHandles, String archiveName) {
        return generateObnefenDescriptor(new FileHandleDescriptorList(ddFileHandles), archiveName);
    }

    /**
     * Consumes the list once from its start, so each call needs a fresh DescriptorList; returns
     * the pretty-printed document together with its header lines.
     */
    protected String generateObnefenDescriptor(DescriptorList ddListAdapter, String archiveName) {
        // Setup the XML parser and the document we are generating
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // External entities are turned off at three levels: entity expansion and both
            // external-entity SAX features. A parser that lacks a feature only logs a warning, and
            // the build carries on.
            dbFactory.setValidating(false);
            dbFactory.setExpandEntityReferences(false);
            setParserFeature(dbFactory,
                    "http://xml.org/sax/features/external-general-entities", false);
            setParserFeature(dbFactory,
                    "http://xml.org/sax/features/external-parameter-entities", false);
            docBuilder = dbFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            log.error("XML Parser configuration error: " + e);
        }
        docBuilder.setEntityResolver(new SunRIResolver("/products/j2eeri-1.4/lib"));

        Document newDoc = null;
        newDoc = docBuilder.newDocument();
        // Every transform result ends up under this root; it is the merge target given to
        // transformDocument, so stylesheet output lands as its direct children.
        Element newDocElement = newDoc.createElement("obnefen-app-conf");
        newDoc.appendChild(newDocElement);

        // Transform each descriptor and merge the result into the new DOM.
        while (ddListAdapter.next()) {
            // next() advances the cursor first, so the name and the input source refer to the same
            // descriptor; a TransformerException for one descriptor is logged and the loop goes
            // on.
            String ddFile = ddListAdapter.getDescriptorName();
            log.debug("Transforming runtime file: " + ddFile);
            try {
                InputSource ddSource = ddListAdapter.getInputSource();
                // A branch is chosen by file name suffix; all six known types use the same
                // stylesheet, but web and CMP output need extra merging afterwards.
                if (ddFile.endsWith(EJB_RUNTIME_FILE)) {
                    // Find the XSLT to use for transforming the descriptor
                    File xslfile = new File(xslDir, "ri14totrifork.xsl");
                    transformDocument(ddSource, xslfile, new DOMResult(newDocElement));
                } else if (ddFile.endsWith(WEB_RUNTIME_FILE)) {
                    File xslfile = new File(xslDir, "ri14totrifork.xsl");
                    // Web output is first collected in a tmp element so it can be moved into one
                    // shared web-app; with two sun-web.xml files, the second one's children join
                    // the web-app made for the first.
                    Element tmpElement = newDoc.createElement("tmp");
                    newDocElement.appendChild(tmpElement);
                    transformDocument(ddSource, xslfile, new DOMResult(tmpElement));

                    // Merge the result in the tmpElement into the newDoc
                    Element temp = null;
                    if (getChildren(newDocElement, "web-app").length > 1) {
                        System.out
                                .println("WARN: Multiple web-apps not correctly handled!");
                    }
                    temp = getChild(newDocElement, "web-app");
                    if (temp == null) {
                        temp = newDoc.createElement("web-app");
                        newDocElement.appendChild(temp);
                    }
                    // The array is a snapshot, so moving each child out of tmp's web-app does not
                    // shift the loop; appendChild detaches the node from its old parent within the
                    // same document.
                    Element[] children = getChildren((Element) getChild(tmpElement,
                            "web-app"));
                    for (int j = 0; j < children.length; j++) {

                        temp.appendChild(children[j]);
                    }

                    // Removing tmp also discards anything else the stylesheet produced for this
                    // descriptor besides web-app.
                    newDocElement.removeChild(tmpElement);

                } else if (ddFile.endsWith(APC_RUNTIME_FILE)) {
                    // Find the XSLT to use for transforming the descriptor
                    File xslfile = new File(xslDir, "ri14totrifork.xsl");
                    transformDocument(ddSource, xslfile, new DOMResult(newDocElement));
                }

                else if (ddFile.endsWith(RAR_RUNTIME_FILE)) {
                    File xslfile = new File(xslDir, "ri14totrifork.xsl");
                    transformDocument(ddSource, xslfile, new DOMResult(newDocElement));
                } else if (ddFile.endsWith(APP_RUNTIME_FILE)) {
                    File xslfile = new File(xslDir, "ri14totrifork.xsl");
                    transformDocument(ddSource, xslfile, new DOMResult(newDocElement));
                } else if (ddFile.endsWith(CMP_MAPPING_FILE)) {
                    System.out.println("Handling cmp-mappings file");
                    File xslfile = new File(xslDir, "ri14totrifork.xsl");
                    transformDocument(ddSource, xslfile, new DOMResult(newDocElement));

                    // Maps trimmed ejb-name text to its ejb element across every enterprise-beans
                    // section; with a duplicate name the later element wins, as put overwrites.
                    HashMap ejbs = new HashMap();
                    Element[] entBeans = getChildren(newDocElement, "enterprise-beans");
                    for (int j = 0; j < entBeans.length; j++) {
                        Element[] entBeansEjbs = getChildren(entBeans[j], "ejb");
                        for (int k = 0; k < entBeansEjbs.length; k++) {
                            ejbs.put(getTextChild(entBeansEjbs[k], "ejb-name"),
                                    entBeansEjbs[k]);
                        }
                    }
                    System.out.println("Handling cmp-mapping elements");
                    // After the transform above, cmp-mapping sections are direct children of the
                    // root; each is emptied into the bean elements and then removed.
                    Element[] cmpMappings = getChildren(newDocElement, "cmp-mapping");
                    for (int j = 0; j < cmpMappings.length; j++) {
                        System.out.println("Moving cmp-mapping section");

                        Element[] cmpEjbs = getChildren(cmpMappings[j], "ejb");
                        for (int k = 0; k < cmpEjbs.length; k++) {
                            String ejbName = getTextChild(cmpEjbs[k], "ejb-name");
                            System.out.println("Handling cmp mapping for ejb \"" + ejbName
                                    + "\"");
                            // The cmp element is moved, not copied, to sit directly after the
                            // bean's jndi-name, or after ejb-name when there is no jndi-name.
                            // Example: for an ejb with children ejb-name, jndi-name,
                            // ior-security-config, cmp goes before ior-security-config; if
                            // jndi-name is the last child, cmp is appended.
                            Element destCmp = getChild(cmpEjbs[k], "cmp");
                            Element destEjb = (Element) ejbs.get(ejbName);
                            if (destEjb != null) {
                                Node destination = getChild(destEjb, "jndi-name");
                                if (destination == null)
                                    destination = getChild(destEjb, "ejb-name");
                                Node next = destination.getNextSibling();
                                if (next == null) {
                                    destEjb.appendChild(destCmp);
                                } else {
                                    destEjb.insertBefore(destCmp, next);
                                }
                            } else {
                                // The ejb didn't exist in the ejb section.
                                // Put it inside the enterprise-beans element
                                log.debug("Did not find an ejb element with name \""
                                        + ejbName + "\"");
                                // An ejb with no match in the map is moved whole, with its
                                // ejb-name and cmp, to the front of the first enterprise-beans
                                // section.
                                entBeans[0].insertBefore(cmpEjbs[k],
                                        entBeans[0].getFirstChild());
                            }
                        }
                        // After moving the cmp-mapping sections contents
                        // to the ejb elements, we want to remove the section
                        newDocElement.removeChild(cmpMappings[j]);
                    }
                } else {
                    // A name that matches none of the suffixes adds nothing to the result.
                    log.debug("Ignoring runtime file \"" + ddFile + "\"");
                }
            } catch (TransformerException e) {
                log.debug("Error transforming runtime files: " + e);
                e.printStackTrace();
            }
        }

        // Set the app-name element
        String appName = getAppName(archiveName);
        log.debug("Setting app-name to \"" + appName + "\"");
        Element appNameElem = newDoc.createElement("app-name");
        appNameElem.appendChild(newDoc.createTextNode(appName));
        // Inserted before the first child node, so app-name becomes the root's first child; for
        // archive /deploy/shop.ear it holds shop. On an empty root item(0) is null and
        // insertBefore then appends.
        newDocElement
                .insertBefore(appNameElem, newDocElement.getChildNodes().item(0));

        // Convert resulting DOM to string
        log.debug("Result: ");

        StringWriter sw = new StringWriter();
        // The declaration and DOCTYPE are written by hand because DOMPrettyPrinter emits only
        // elements, starting at the root.
        sw.write("<?xml version=\"1.0\" ?>\n\n");
        sw
                .write("<!DOCTYPE obnefen-app-conf PUBLIC '-//Obnefen, AS.//DTD Application Configuration//EN' 'http://www.vendor.example/j2ee/dtds/app-conf_2_0.dtd'>\n\n");
        DOMPrettyPrinter ppr = new DOMPrettyPrinter();
        try {
            // StringWriter does not throw on write, so the ignored IOException only satisfies the
            // printer's signature.
            ppr.prettyPrint(newDoc, sw);
        } catch (IOException e) {
        }
        return sw.toString();
    }

    /**
     * Logs a warning instead of failing when the parser rejects a feature, so descriptor
     * conversion still proceeds.
     */
    private static void setParserFeature(DocumentBuilderFactory dbFactory, String feature,
            boolean value) {
        try {
            dbFactory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            log.warn("XML Parser does not support feature " + feature + ": " + e);
        }
    }

    /**
     * Parses the input, transforms it into a detached tmp element, and then moves the children of
     * the transformed obnefen-app-conf into the target node. If parsing fails, the error is logged
     * and the method returns with the target unchanged.
     */
    protected void transformDocument(InputSource inputStream, File xslfile,
            DOMResult newDocElement) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer(
                new StreamSource(xslfile));
        ByteArrayOutputStream osw = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(osw);
        Document inputDocument = null;
        try {
            // A descriptor that cannot be parsed ends here with only a log entry and leaves the
            // target unchanged. This includes the null InputSource a list returns when opening
            // fails.
            inputDocument = (Document) docBuilder.parse(inputStream);
        } catch (Exception e) {
            log.error("XML Parser error: " + e);
            return;
        }
        DOMSource source = new DOMSource(inputDocument);
        Node newDocument = newDocElement.getNode();
        // tmp is made in the target's own document but never attached, so the moved children need
        // no importNode and the target receives only the unwrapped content.
        Element tmpDoc = newDocument.getOwnerDocument().createElement(
                "tmp");
        transformer.transform(source, new DOMResult(tmpDoc));
        // Import the relevant children from the transformed file
        Element secondaryDoc = getChild(tmpDoc, "obnefen-app-conf");
        // If the stylesheet produced no obnefen-app-conf root, nothing is merged.
        if (secondaryDoc == null)
            return;
        // Children are taken as an array snapshot because each appendChild removes the node from
        // secondaryDoc, which would shift a live NodeList.
        Element[] children = getChildren(secondaryDoc);
        for (int i = 0; i < children.length; i++) {
            // Move the children into the target node
            newDocument.appendChild(children[i]);
        }
    }

    /**
     * Gets the child of the element which equals the specified name.
     * 
     * @param elem
     * @param name
     * @return
     */
    protected static Element getChild(Element elem, String name) {
        // Only direct children are searched, matching on getNodeName, which includes any namespace
        // prefix; text and comment nodes are skipped.
        NodeList children = elem.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                if (child.getNodeName().equals(name)) { return (Element) child; }
            }
        }
        return null;
    }

    /**
     * Gets all the children of the element which equals the specified name.
     * 
     * @param elem
     * @param name
     * @return
     */
    protected static Element[] getChildren(Element elem, String name) {
        // Direct element children in document order; with no match the result is an empty array,
        // not null.
        NodeList children = elem.getChildNodes();
        ArrayList matchingNodes = new ArrayList();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                if (child.getNodeName().equals(name)) {
                    matchingNodes.add(child);
                }
            }
        }
        Element[] result = new Element[matchingNodes.size()];
        matchingNodes.toArray(result);
        return result;
    }

    /**
     * Gets all the element children of the given element.
     * 
     * @param elem
     * @return
     */
    public static Element[] getChildren(Element elem) {
        // The returned array is detached from the live NodeList, which lets callers move the
        // elements while looping over it.
        NodeList children = elem.getChildNodes();
        ArrayList matchingNodes = new ArrayList();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                matchingNodes.add(child);
            }
        }
        Element[] result = new Element[matchingNodes.size()];
        matchingNodes.toArray(result);
        return result;
    }

    /**
     * Returns the trimmed, concatenated values of the child nodes of the first
     * child element with the specified name, or null if there is no such element.
     * 
     * @param elem
     * @param name
     * @return
     */
    public static String getTextChild(Element elem, String name) {
        // The result is interned; for example <ejb-name>  MyBean\n</ejb-name> gives "MyBean", and
        // an empty element gives "".
        NodeList children = elem.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                if (child.getNodeName().equals(name)) {
                    StringBuffer buf = new StringBuffer();
                    NodeList twoChildren = child.getChildNodes();
                    for (int j = 0; j < twoChildren.getLength(); j++) {
                        buf.append(twoChildren.item(j).getNodeValue());
                    }
                    return buf.toString().trim().intern();

                }
            }
        }
        return null;
    }

    /**
     * Serialises element names, attributes and the value of each element's first child node, and
     * recurses only into element children.
     */
    static class DOMPrettyPrinter {

        String indent = "    ";

        /**
         * Written after every end tag or self-closing tag, and again before the end tag of a
         * non-empty element.
         */
        String elementSeparator = System.getProperty("line.separator", "\n");

        public DOMPrettyPrinter() {
        }

        public DOMPrettyPrinter(String indent, String elementSeparator) {
            this.indent = indent;
            this.elementSeparator = elementSeparator;
        }

        public void prettyPrint(Document d, Writer writer) throws IOException {
            Element root = d.getDocumentElement();
            prettyPrint(root, writer, 0);
        }

        public void prettyPrint(Element elem, Writer writer) throws IOException {
            prettyPrint(elem, writer, 0);
        }

        /**
         * Trace for <a x="1"><b/></a> at level 0 with the defaults: writes <a x="1">, then the
         * child writes four spaces, <b/> and a separator, then the parent writes a separator, </a>
         * and a separator.
         */
        void prettyPrint(Element e, Writer writer, int level) throws IOException {
            writeIndent(writer, level);

            writer.write('<');
            writer.write(e.getNodeName());

            // Attributes come from a HashMap, so their printed order need not follow the source
            // element.
            Iterator i = getAttributes(e).entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry) i.next();
                writer.write(' ');
                writer.write((String) me.getKey());
                writer.write("=\"");
                writer.write((String) me.getValue());
                writer.write('\"');
            }

            String text = getText(e);
            Element[] children = getChildren(e);

            // Self-closing only with no element children and empty text; <c>v</c> prints as <c>v,
            // then a separator, an indent and </c>.
            if (children.length == 0 && (text == null || text.length() == 0)) {
                writer.write("/>");
            } else {
                writer.write('>');

                if (text != null) {
                    writer.write(text);
                }

                for (int j = 0; j < children.length; j++) {
                    prettyPrint(children[j], writer, level + 1);
                }

                writer.write(elementSeparator);
                writeIndent(writer, level);

                writer.write("</");
                writer.write(e.getNodeName());
                writer.write('>');
            }

            writer.write(elementSeparator);
        }

        void writeIndent(Writer writer, int level) throws IOException {
            for (int i = 0; i < level; i++) {
                writer.write(indent);
            }
        }

        /**
         * Returns "" when there are no children or the first child has no value, such as an
         * element child; otherwise the interned value of that first child.
         */
        public static String getText(Element e) {
            Node n = e.getFirstChild();
            if (n == null)
                return "";
            String value = n.getNodeValue();
            if (value == null) { return ""; }
            return value.intern();
        }

        public static Element[] getChildren(Element elem) {
            NodeList children = elem.getChildNodes();
            ArrayList matchingNodes = new ArrayList();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child instanceof Element) {
                    matchingNodes.add(child);
                }
            }
            Element[] result = new Element[matchingNodes.size()];
            matchingNodes.toArray(result);
            return result;
        }

        /**
         * HashMap keyed by attribute name, so iteration order is not fixed.
         */
        public static HashMap getAttributes(Element elem) {
            HashMap retVal = new HashMap();
            NamedNodeMap allAttrs = elem.getAttributes();
            int n = allAttrs.getLength();
            for (int i = 0; i < n; i++) {
                Attr a = (Attr) allAttrs.item(i);
                retVal.put(a.getName(), a.getValue());
            }
            return retVal;
        }
    }

    /**
     * Prints one element to standard output prefixed with "result: "; on a printer failure the
     * stack trace is printed and the partial text is still shown.
     */
    void prettyPrint(Element elem) {
        StringWriter sw = new StringWriter();
        try {
            new DOMPrettyPrinter().prettyPrint(elem, sw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("result: " + sw.toString());
    }

    // The app name is the archive file name without its extension
    protected String getAppName(String archiveName) {
        File f = new File(archiveName);
        String appName = f.getName();
        // Only the last dot counts: shop.v2.ear gives shop.v2, and a name without a dot is
        // returned unchanged; getName has already dropped the directories.
        int dot = appName.lastIndexOf('.');
        if (dot != -1) {
            appName = appName.substring(0, dot);
        }
        return appName;
    }

    /**
     * currentDDNr starts at -1, so next() must be called before getDescriptorName or
     * getInputSource, both of which read ddFiles[currentDDNr].
     */
    protected abstract class DescriptorList {
        protected Object[] ddFiles;
        protected int nrOfDDs = 0;
        protected int currentDDNr = -1;

        /**
         * Returns false once the cursor passes the last entry; an empty list returns false on the
         * first call.
         */
        public boolean next() {
            currentDDNr++;
            if (currentDDNr < nrOfDDs) {
                return true;
            } else
                return false;
        }

        public abstract String getDescriptorName();

        public abstract InputSource getInputSource();

        /**
         * Sorts ddFiles in place, which is the array handed to the subclass constructor, and logs
         * the order before and after at debug level.
         */
        protected void sortDDs(Comparator comparator) {
            StringBuffer ddString = new StringBuffer("Runtime files before sort: ");
            for (int i = 0; i < ddFiles.length; i++) {
                ddString.append(ddFiles[i]);
                if (i < ddFiles.length - 1) ddString.append(", ");
            }
            log.debug(ddString.toString());
            Arrays.sort(ddFiles, comparator);
            ddString = new StringBuffer("Runtime files after sort: ");
            for (int i = 0; i < ddFiles.length; i++) {
                ddString.append(ddFiles[i]);
                if (i < ddFiles.length - 1) ddString.append(", ");
            }
            log.debug(ddString.toString());
        }

        /**
         * With a second-to-last dot, returns the interned text from that dot onward; otherwise
         * returns the part after the last slash. Example: META-INF/sun-ejb-jar.xml has only one
         * dot, so its key is sun-ejb-jar.xml, rank 3.
         */
        String getRuntimeFileType(String ddFile) {
            int dot1 = ddFile.lastIndexOf('.');
            int dot2 = ddFile.lastIndexOf('.', dot1 - 1);
            if (dot2 != -1) { return ddFile.substring(dot2).intern(); }
            // Otherwise use the last path segment
            String[] split = ddFile.split("\\/");
            return split[split.length - 1];
        }
    }

    protected class FileBasedDescriptorList extends DescriptorList {
        /**
         * Keeps a reference to the caller's array and sorts it, so the caller sees it in
         * processing order, e.g. sun-web.xml before sun-ejb-jar.xml.
         */
        public FileBasedDescriptorList(String[] ddFiles) {
            this.ddFiles = ddFiles;
            nrOfDDs = ddFiles.length;
            sortDDs(new Comparator() {
                // Rank difference; the ranks run from 1 to 6, so the subtraction cannot overflow.
                public int compare(Object o1, Object o2) {
                    String f1 = getRuntimeFileType((String) o1);
                    String f2 = getRuntimeFileType((String) o2);
                    return ((Integer) processingOrder.get(f1)).intValue()
                            - ((Integer) processingOrder.get(f2)).intValue();
                }

                public boolean equals(Object o1, Object o2) {
                    String f1 = getRuntimeFileType((String) o1);
                    String f2 = getRuntimeFileType((String) o2);
                    if (f1 == f2) { return true; }
                    return false;
                }
            });
        }

        public String getDescriptorName() {
            return (String) ddFiles[currentDDNr];
        }

        /**
         * If the path cannot be opened, the failure is logged at debug level and null is returned.
         */
        public InputSource getInputSource() {
            InputSource inputStream = null;
            try {
                inputStream = new InputSource(new BufferedInputStream(
                        new FileInputStream((String) ddFiles[currentDDNr])));
            } catch (IOException e) {
                log.debug("Could not open " + ddFiles[currentDDNr] + ": "
                        + e.getMessage());
            }
            return inputStream;
        }
    }

    protected class FileHandleDescriptorList extends DescriptorList {
        /**
         * Same ranking as the path list, with each handle's toString() as the name used for both
         * the sort key and getDescriptorName.
         */
        public FileHandleDescriptorList(FileHandle[] ddFiles) {
            this.ddFiles = ddFiles;
            nrOfDDs = ddFiles.length;
            sortDDs(new Comparator() {
                public int compare(Object o1, Object o2) {
                    String f1 = getRuntimeFileType(((FileHandle) o1)
                            .toString());
                    String f2 = getRuntimeFileType(((FileHandle) o2)
                            .toString());
                    return ((Integer) processingOrder.get(f1)).intValue()
                            - ((Integer) processingOrder.get(f2)).intValue();
                }

                public boolean equals(Object o1, Object o2) {
                    String f1 = getRuntimeFileType(((FileHandle) o1).toString());
                    String f2 = getRuntimeFileType(((FileHandle) o2).toString());
                    if (f1 == f2) { return true; }
                    return false;
                }
            });
        }

        public String getDescriptorName() {
            return ((FileHandle) ddFiles[currentDDNr]).toString();
        }

        /**
         * An IOException from the handle is logged and null is returned, as in the path-based
         * list.
         */
        public InputSource getInputSource() {
            InputSource inputStream = null;
            try {
                FileHandle dd = (FileHandle) ddFiles[currentDDNr];
                inputStream = new InputSource(dd.getInputStream());
            } catch (IOException e) {
                log.debug("Could not open "
                        + ((FileHandle) ddFiles[currentDDNr]).toString()
                        + ": " + e.getMessage());
            }
            return inputStream;
        }
    }

}
