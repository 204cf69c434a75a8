package com.obnefen.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 	Util class for visiting XML documents in a node based approach.
 *
 * 	To use this class, you must add methods for visiting your nodes by adding
 *	objects with visit methods with the following signature:
 *
 *	public void visitFooBar(org.w3c.dom.Element element)
 *
 *	The name visitFooBar is found by capitalizing the TAG-name and removing
 * 	all dashes:
 *	TAG-name: ig-rsa-response
 *	method name: visitIgRsaResponse
 *
 * 	You can register any number of objects with visit methods using the
 *	methods addVisitMethodObject. This allows you to have different objects
 *	responsible for different nodes/namespaces in your XML document.
 *
 *	To visit the XML document you can use the method visitDocument.
 */
public abstract class XmlVisitor
{
    /**
     * The log4j category used for logging.
     */
    private static final Category log =
        Category.getInstance(XmlVisitor.class.getName()) ;

    /**
     * A org.w3c.dom.Document object
     */
    protected Document document ;

    /**
     * A Set with all the visited org.w3c.dom.Element objects.
     * This is used to prevent visiting the same node twice.
     */
    protected Set visitedElements = new HashSet() ;

    protected int visitedElementsCount = 0 ;
    /**
     * A Map of namespaces to objects with visit methods.
     */
    protected Map namespace2visitMethodObjectsMap = new HashMap() ;

    /**
     * A List of objects with visit methods
     */
    protected List visitMethodObjectsList = new ArrayList() ;


    /**
     * This method adds an object with visit methods for one
     * specific namespace.
     * @param namespace the namespace
     * @param visitMethodObject an object with visit methods
     */
    public void addVisitMethodObject(String namespace,
            Object visitMethodObject)
    {
        // Only one object is kept per namespace. Registering again for the same namespace replaces
        // the earlier object. The key is matched against an element's namespace URI, never its
        // prefix.
        namespace2visitMethodObjectsMap.put(namespace, visitMethodObject) ;
    }


    /**
     * This method adds an object with visit methods.
     * @param visitMethodObject an object with visit methods
     */
    public void addVisitMethodObject(Object visitMethodObject)
    {
        // Objects in this list are searched for every visited element, using the method name built
        // from the full tag name, prefix included.
        visitMethodObjectsList.add(visitMethodObject) ;
    }

    /**
     * This method will visit the org.w3c.dom.Document object,
     * Start of at the document element.
     */
    public void visitDocument()
    {
        // setDocument must have been called first. Elements are never removed from
        // visitedElements, so a second call on the same instance walks the tree again but invokes
        // no visit method a second time.
        visit(document.getDocumentElement()) ;
    }

    public void setDocument(Document aDocument)
    {
        this.document = aDocument ;
    }

    public Document getDocument()
    {
        return this.document ;
    }

    // some helper methods for xml-parsing
    public static String getTextChildTrim(Element parent, String childElementName)
    {
        // Returns null, not an empty string, when parent has no child element of that name.
        String result = getTextChild(parent, childElementName) ;

        if (result == null)
            return result ;
        else
            return result.trim() ;
    }

    /**
     * Matches the first direct child whose node name equals childElementName. The node name
     * includes any prefix, so "ns:id" does not match "id". Returns null if there is no match; an
     * empty element gives "".
     */
    public static String getTextChild(Element parent, String childElementName)
    {
        // Get a NodeList of all child nodes.
        // This list may contain Elements, Text Nodes, etc.
        NodeList children = parent.getChildNodes() ;

        // Loop through all the child nodes looking for an Element with
        // the tag name <theElement>. If no such element exists, we
        // return null.
        for (int i = 0 ; i < children.getLength() ; i++)
        {
            Node child = children.item(i) ;
            if (child.getNodeType() == child.ELEMENT_NODE &&
                    child.getNodeName().equals(childElementName))
            {
                // We've found the Element. Concatenate the values of all
                // its child nodes, then trim whitespace and intern the string.
                StringBuffer sb = new StringBuffer() ;
                NodeList children2 = child.getChildNodes() ;
                for (int j = 0 ; j < children2.getLength() ; j++)
                {
                    Node child2 = children2.item(j) ;
                    sb.append(child2.getNodeValue()) ;
                }
                // The result is interned, so equal results are the same String instance.
                return sb.toString().trim().intern() ;
            }
        }

        return null ;
    }

    /**
     * Uses the same matching as getTextChild: direct children only, compared by full node name.
     */
    public static boolean getPresenseChild(Element parent, String childElementName)
    {
        // Get a NodeList of all child nodes.
        // This list may contain Elements, Text Nodes, etc.
        NodeList children = parent.getChildNodes() ;

        // Loop through all the child nodes looking for an Element with
        // the tag name <theElement>. If no such element exists, we
        // return false.
        for (int i = 0 ; i < children.getLength() ; i++)
        {
            Node child = children.item(i) ;
            if (child.getNodeType() == child.ELEMENT_NODE &&
                    child.getNodeName().equals(childElementName))
            {
                return true ;
            }
        }
        return false ;
    }


    /**
     * Only the first child node is read, so text split across several nodes (for example text
     * followed by CDATA) returns only the first part. No child, or a first child with no value
     * such as an element, gives "".
     */
    public static String getText(Element element)
    {
        Node valueNode = element.getFirstChild() ;

        if (valueNode == null)
        {
            return "" ;
        }

        String str = valueNode.getNodeValue() ;

        if (str == null)
        {
            return "" ;
        }

        return str ;
    }


    /**
     * Like getText, but the result is trimmed and interned.
     */
    public static String getTextTrim(Element element)
    {
        Node valueNode = element.getFirstChild() ;

        if (valueNode == null)
        {
            return "" ;
        }

        String str = valueNode.getNodeValue() ;

        if (str == null)
        {
            return "" ;
        }

        return str.trim().intern() ;
    }

    /**
     * Each direct text and CDATA child becomes its own entry, in document order; they are not
     * joined. If there are no such children the result is an empty array, never null.
     */
    public static String[] getCData(Element element)
    {
        ArrayList cdata = new ArrayList() ;

        NodeList nodeList = element.getChildNodes() ;
        Node node ;

        for (int aIdx = 0 ; aIdx < nodeList.getLength() ; aIdx++)
        {
            node = nodeList.item(aIdx) ;

            int typ = node.getNodeType() ;
            if (typ == org.w3c.dom.Node.CDATA_SECTION_NODE ||
                    typ == org.w3c.dom.Node.TEXT_NODE)
            {
                cdata.add(node.getNodeValue().intern()) ;
            }
        }

        String[] cda = new String[cdata.size()] ;
        cdata.toArray(cda) ;
        return cda ;
    }

    /**
     * Returns the first direct child element whose full node name equals name, or null.
     */
    public static Element getChild(Element child, String name)
    {
        Element name_element = null ;

        NodeList nodeList = child.getChildNodes() ;
        Node node ;
        for (int i = 0 ; i < nodeList.getLength() ; i++)
        {
            node = nodeList.item(i) ;
            if (node.getNodeType() == node.ELEMENT_NODE)
            {
                if (node.getNodeName().equals(name))
                {
                    name_element = (Element) node ;
                    break ;
                }
            }
        }
        return name_element ;
    }

    /**
     * Compares namespace URI and local name, so the prefix used in the document does not matter.
     * Elements built without namespace support have a null namespace URI and local name, and they
     * never match.
     */
    public static Element getChild(Element child, String namespaceURI,
            String localName)
    {
        Element name_element = null ;

        NodeList nodeList = child.getChildNodes() ;
        Node node ;
        for (int i = 0 ; i < nodeList.getLength() ; i++)
        {
            node = nodeList.item(i) ;
            if (node.getNodeType() == node.ELEMENT_NODE &&
                    namespaceURI.equals(
                            node.getNamespaceURI()) &&
                    localName.equals(node.getLocalName()))
            {
                name_element = (Element) node ;
                break ;
            }
        }
        return name_element ;
    }

    /**
     * Looks at direct children only, in document order. No match gives an empty array, never null.
     */
    public static Element[] getChildren(Element child, String name)
    {
        NodeList nodeList = child.getChildNodes() ;
        Node node ;

        ArrayList elements = new ArrayList() ;

        for (int aIdx = 0 ; aIdx < nodeList.getLength() ; aIdx++)
        {
            node = nodeList.item(aIdx) ;

            if (node.getNodeType() == node.ELEMENT_NODE)
            {
                if (node.getNodeName().equals(name))
                {
                    elements.add(node) ;
                }
            }
        }

        Element[] all_elements = new Element[elements.size()] ;
        elements.toArray(all_elements) ;

        return all_elements ;
    }

    public static Element[] getChildren(Element child, String namespaceURI,
            String localName)
    {
        NodeList nodeList = child.getChildNodes() ;
        Node node ;

        ArrayList elements = new ArrayList() ;

        for (int aIdx = 0 ; aIdx < nodeList.getLength() ; aIdx++)
        {
            node = nodeList.item(aIdx) ;

            if (node.getNodeType() == node.ELEMENT_NODE &&
                    namespaceURI.equals(
                            node.getNamespaceURI()) &&
                    localName.equals(node.getLocalName()))
            {
                elements.add(node) ;
            }
        }

        Element[] all_elements = new Element[elements.size()] ;
        elements.toArray(all_elements) ;

        return all_elements ;
    }

    /**
     * Returns all direct child elements, skipping text, comments and other node types.
     */
    public static Element[] getChildren(Element child)
    {
        NodeList nodeList = child.getChildNodes() ;
        Node node ;

        ArrayList elements = new ArrayList() ;

        for (int aIdx = 0 ; aIdx < nodeList.getLength() ; aIdx++)
        {
            node = nodeList.item(aIdx) ;

            if (node.getNodeType() == node.ELEMENT_NODE)
            {
                elements.add(node) ;
            }
        }

        Element[] all_elements = new Element[elements.size()] ;
        elements.toArray(all_elements) ;

        return all_elements ;
    }

    /**
     * Each matching child must have a first child with a non-null value. Only that first node is
     * read, then trimmed and interned.
     */
    public static String[] getTextChildren(Element parent, String childName)
    {
        // Get a NodeList of all child nodes.
        // This list may contain Elements, Text Nodes, etc.
        NodeList children = parent.getChildNodes() ;

        // Loop through all the child nodes collecting the text of every
        // Element with the tag name <childName>.
        ArrayList elements = new ArrayList() ;
        for (int i = 0 ; i < children.getLength() ; i++)
        {
            Node child = children.item(i) ;
            if (child.getNodeType() == child.ELEMENT_NODE &&
                    child.getNodeName().equals(childName))
            {
                // We've found the Element. The Element's content is represented
                // by another child node of type Text. We're going to assume
                // that the content node is the first child of the element.
                Node textChild = child.getFirstChild() ;
                String value = textChild.getNodeValue() ;

                elements.add(value.trim().intern()) ;
            }
        }

        String[] all_elements = new String[elements.size()] ;
        elements.toArray(all_elements) ;
        return all_elements ;
    }

    /**
     * The document element's parent is the Document, which is not an Element, so the cast fails
     * there.
     */
    public static Element getParent(Element element)
    {
        return (Element) element.getParentNode() ;
    }

    /**
     * For the document element this returns the Document's node name, "#document".
     */
    public static String getParentName(Element element)
    {
        Node parent = element.getParentNode() ;
        return parent.getNodeName() ;
    }

    /**
     * Keys are full attribute names, prefix included. A new map is built on each call, and
     * changing it does not change the element.
     */
    public static HashMap getAttributes(Element element)
    {
        HashMap attributes = new HashMap() ;

        org.w3c.dom.NamedNodeMap nodeMap = element.getAttributes() ;

        org.w3c.dom.Attr attr ;
        int count = nodeMap.getLength() ;
        for (int aIdx = 0 ; aIdx < count ; aIdx++)
        {
            attr = (org.w3c.dom.Attr) nodeMap.item(aIdx) ;
            attributes.put(attr.getName(), attr.getValue()) ;
        }

        return attributes ;
    }

    /**
     * Returns null when the attribute is absent, whereas Element.getAttribute returns "".
     */
    public static String getAttribute(Element element, String name)
    {
        NamedNodeMap attributes = element.getAttributes() ;

        if (attributes != null)
        {
            Attr attr = (Attr) attributes.getNamedItem(name) ;
            if (attr != null)
            {
                return attr.getValue() ;
            }
        }
        return null ;
    }

    // All namespace handlers for each namespace
    // is separated as a specified method, the
    // Map holds the method, thats need to be
    // invoked...
    protected HashMap namespaceHandlers = new HashMap() ;

    /**
     * This method returns the method name to be used in converting
     * the tag to a method name
     *
     * @param tagName
     * @return String
     */
    protected String calculateMethodName(String tagName)
    {
        // Each dash-separated part gets its first letter upper-cased and the dash dropped. ':' and
        // '.', which cannot appear in a Java identifier, become '$' and '_'. Example:
        // "soap:body-part" gives "visitSoap$bodyPart", and "a.b" gives "visitA_b".
        StringBuffer result = new StringBuffer("visit") ;

        int start = 0 ;
        int dash ;

        do
        {
            // find the next dash
            dash = tagName.indexOf('-', start) ;
            int stop = dash == -1 ? tagName.length() : dash ;

            // capitalize the substring removing the dash
            result.append(Character.toUpperCase(tagName.charAt(start))) ;
            result.append(tagName.substring(start + 1, stop)) ;

            start = stop + 1 ;
        }
        while (dash != -1) ;

        return result.toString().replace(':', '$').replace('.', '_') ;
    }

    /**
     * This method returns object(s) and matching
     * methods for the xml-parser to call...
     */
    protected Map tag2method(Element in)
    {
        Object methodObj = null ;
        Method method = null ;

        int stop = 0 ;

        // The result maps each Method to the object it is invoked on. Because Method is the key,
        // two registered objects of the same class yield equal Methods, and only the later one is
        // kept. Being a HashMap, it runs the handlers for one element in no fixed order.
        java.util.Map result = new HashMap() ;

        // First find all method names with the specific name
        if (visitMethodObjectsList.size() > 0)
        {
            String tagName = in.getTagName() ;
            // List objects are searched by the full tag name, so "ns:foo" looks for visitNs$foo.
            String methodName = calculateMethodName(tagName) ;
            int parentStop = tagName.indexOf(':') ;
            String nameSpacePrefix = null ;

            if (parentStop != -1)
            {
                nameSpacePrefix = tagName.substring(0, parentStop + 1) ;
            }

            java.util.Iterator iter = visitMethodObjectsList.iterator() ;
            while (iter.hasNext())
            {
                Object obj = iter.next() ;

                Method mth = findMethodOnObject(obj, methodName) ;

                if (mth != null)
                {
                    result.put(mth, obj) ;
                }
            }
        }

        String nsURI = in.getNamespaceURI() ;

        if (namespace2visitMethodObjectsMap.size() > 0)
        {
            Iterator keys = namespace2visitMethodObjectsMap.keySet().
                    iterator() ;
            String key ;
            while (keys.hasNext())
            {
                key = (String) keys.next() ;
                // A null namespace URI never equals a key, so elements without a namespace skip
                // this map. Here the name comes from the local name, so "x:order-line" in a
                // registered namespace looks for visitOrderLine whatever its prefix.
                if (key.equals(nsURI))
                {
                    // we calculate the proper method name by
                    // using the LocalName without the prefix
                    String methodName = calculateMethodName(in.getLocalName()) ;
                    String nsPrefix = in.getPrefix() ;
                    methodObj = namespace2visitMethodObjectsMap.get(key) ;
                    Method mth = findMethodOnObject(methodObj, methodName) ;
                    if (mth != null)
                    {
                        result.put(mth, methodObj) ;
                    }

                }
            }
        }

        // A handler Method from registerHandler is invoked on this visitor with the element as its
        // only argument. It must therefore belong to this object's class and accept a single
        // Element.
        if (nsURI != null)
        {
            method = getHandler(nsURI) ;
            if (method != null)
            {
                result.put(method, this) ;
            }
        }

        return result ;
    }

    /**
     * getMethod finds only public methods, inherited ones included, with exactly one parameter of
     * type Element. A method taking Node is not found.
     */
    protected Method findMethodOnObject(Object typeObj, String methodName)
    {
        Method method ;
        try
        {
            method = typeObj.getClass().getMethod(methodName, new Class[] {
                Element.class}) ;
        }
        catch (NoSuchMethodException nsme)
        {
            method = null ;
        }
        return method ;
    }

    /**
     * This method is used for adding handlers for XML
     * namespaces
     *
     * @param namespaceURI
     * @param mth
     */
    public void registerHandler(String namespaceURI, Method mth)
    {
        if (log.isDebugEnabled())
        {
            log.debug(new StringBuffer("registerHandler(\"").append(
                    namespaceURI).append("\", ").append(mth.getName()).
                    append(")").toString()) ;
        }

        // One Method is kept per namespace URI; registering again replaces the earlier one.
        namespaceHandlers.put(namespaceURI, mth) ;
    }

    /**
     * This method is used to retrieve the handlers
     * that has been added for the different
     * namespaces
     *
     * @param namespaceURI
     * @return Method
     */
    public Method getHandler(String namespaceURI)
    {
        if (log.isDebugEnabled())
        {
            log.debug(new StringBuffer("getHandler(\"").append(namespaceURI).
                    append("\")").toString()) ;
        }

        return (Method) namespaceHandlers.get(namespaceURI) ;
    }

    protected void visit(Element in)
    {
        if (!visitedElements.contains(in))
        {
            // The element is marked before its handlers run, so a handler that visits it again
            // does not trigger them a second time.
            visitedElements.add(in) ;

            java.util.Map result = tag2method(in) ;
            java.util.Iterator iter = result.keySet().iterator() ;

            if (iter.hasNext())
            {

                while (iter.hasNext())
                {
                    Method method = (Method) iter.next() ;
                    if (method != null)
                    {
                        Object typeObj = result.get(method) ;
                        try
                        {
                            if (log.isDebugEnabled())
                            {
                                log.debug(new StringBuffer("Invoking ").append(
                                        typeObj.getClass().getName()).append(
                                        ".").append(method.getName()).append(
                                        " (<").append(in.getTagName()).append(
                                        ">)").toString()) ;
                            }

                            method.invoke(typeObj, new Object[] {
                                          in}) ;

                        }
                        catch (InvocationTargetException ite)
                        {
                            // A RuntimeException from a handler propagates unwrapped and stops the
                            // whole traversal. Any other cause, Errors included, is logged, and
                            // the remaining handlers and children still run.
                            if (ite.getTargetException() instanceof
                                RuntimeException)
                            {
                                throw (RuntimeException) ite.getTargetException() ;
                            }
                            else
                            {
                                log.error(new StringBuffer(
                                        "InvocationTargetException visiting element ")
                                        .append(in.getTagName()).append(": ").
                                        toString(), ite.getTargetException()) ;
                            }
                        }
                        catch (IllegalAccessException iae)
                        {
                            log.error(new StringBuffer(
                                    "Got IllegalAccessException for method ").
                                    append(method).append(
                                    " on object of type ").append(
                                    typeObj.getClass().getName()).toString()) ;
                        }
                    }
                }
            }
            else
            {
                // This is reached only when no handler of any kind matched.
                visitUnhandledElement(in) ;
            }
        }

        // Children are visited after the element's own handlers, and even when the element was
        // already visited. The walk is therefore pre-order and still descends through repeated
        // elements.
        visitChildren(in) ;
    }

    /**
     * The default only logs. Override it to handle elements that have no visit method.
     */
    protected void visitUnhandledElement(Element in)
    {
        if (log.isDebugEnabled())
        {
            log.debug(
                    new StringBuffer("Skipping <").append(in.getTagName()).
                    append(">").toString()) ;
        }
    }

    /**
     * Only element children are visited; text is left for handlers to read. A handler may call
     * this itself, but children already visited then only descend further, without their handlers
     * running again.
     */
    public void visitChildren(Element in)
    {
        NodeList nodeList = in.getChildNodes() ;
        Node node ;

        for (int aIdx = 0 ; aIdx < nodeList.getLength() ; aIdx++)
        {
            node = nodeList.item(aIdx) ;
            if (node.getNodeType() == node.ELEMENT_NODE)
            {
                visit((Element) node) ;
            }
        }
    }
}
