package com.obnefen.eas.util.prefs;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.prefs.PreferencesFactory;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Entry to the obnefen preferences. The factory is named by the system property
 * <code>obnefen.prefs.factory</code> (or set by {@link #setPreferencesFactory(String)}); it is
 * looked up again whenever the property changes, so a process may switch stores before it reads
 * them. Without the property the file system store is used.
 */
public class c
{
    public static final String FACTORY_PROPERTY = "obnefen.prefs.factory";
    public static final String DEFAULT_FACTORY = "com.obnefen.eas.util.prefs.FileSystemBasedObnefenPreferencesFactory";

    static PreferencesFactory factory;
    static String factoryClassName;

    private c()
    {
    }

    /**
     * Selects the factory class by name and sets the system property to match.
     */
    public static synchronized void setPreferencesFactory(String className)
    {
        System.setProperty(FACTORY_PROPERTY, className);
        factory = createFactory(className);
        factoryClassName = className;
    }

    static synchronized PreferencesFactory getFactory()
    {
        String className = System.getProperty(FACTORY_PROPERTY, DEFAULT_FACTORY);
        if (factory == null || !className.equals(factoryClassName)) {
            factory = createFactory(className);
            factoryClassName = className;
        }
        return factory;
    }

    static PreferencesFactory createFactory(String className)
    {
        try {
            return (PreferencesFactory) Class.forName(className).newInstance();
        } catch (Exception ex) {
            throw new IllegalArgumentException("Unable to create preferences factory " + className + ": " + ex);
        }
    }

    public static b systemRoot()
    {
        return (b) getFactory().systemRoot();
    }

    public static b userRoot()
    {
        return (b) getFactory().userRoot();
    }

    /**
     * Reads preferences written by exportNode or exportSubtree and puts them into the current
     * store, under the same paths, then flushes them.
     */
    public static void importPreferences(InputStream in) throws IOException, a
    {
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringComments(true);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            // The export names the preferences DTD by URL; it is not fetched.
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            doc = builder.parse(new InputSource(in));
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new a("Invalid preferences document: " + ex.getMessage());
        }

        Element root = firstChild(doc.getDocumentElement(), "root");
        if (root == null) {
            throw new a("Invalid preferences document: no root element");
        }

        b prefs = "user".equals(root.getAttribute("type")) ? userRoot() : systemRoot();
        importNode(root, prefs);
        prefs.flush();
    }

    static void importNode(Element element, b prefs)
    {
        NodeList kids = element.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            Node kid = kids.item(i);
            if (kid.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) kid;
            if ("map".equals(child.getTagName())) {
                NodeList entries = child.getElementsByTagName("entry");
                for (int j = 0; j < entries.getLength(); j++) {
                    Element entry = (Element) entries.item(j);
                    prefs.put(entry.getAttribute("key"), entry.getAttribute("value"));
                }
            } else if ("node".equals(child.getTagName())) {
                importNode(child, prefs.node(child.getAttribute("name")));
            }
        }
    }

    static Element firstChild(Element parent, String tagName)
    {
        NodeList kids = parent.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            if (kids.item(i).getNodeType() == Node.ELEMENT_NODE
                    && tagName.equals(((Element) kids.item(i)).getTagName())) {
                return (Element) kids.item(i);
            }
        }
        return null;
    }
}
