package com.obnefen.jaxrpc.util.d;

import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * Writes XML as a stream of calls. A start tag stays open for attributes until content or a child
 * follows. Namespaces used by elements and attributes are collected and given prefixes, but only
 * declared in the output through writeNamespaceDeclaration, so a caller can put them on an
 * enclosing element written elsewhere.
 */
public interface b {

    public void startElement(String namespaceURI, String localName);

    /**
     * Closes the innermost open element.
     */
    public void endElement();

    public void writeAttribute(String localName, String namespaceURI, String value);

    public void writeAttribute(QName name, String value);

    /**
     * Writes an attribute in no namespace.
     */
    public void writeAttribute(String localName, String value);

    /**
     * Writes character data, escaped as needed.
     */
    public void writeCData(String text);

    /**
     * Returns the prefix for the namespace, collecting it first if it is new. The empty namespace
     * has the empty prefix.
     */
    public String addNamespaceDeclaration(String namespaceURI);

    /**
     * Declares a namespace on the open start tag.
     */
    public void writeNamespaceDeclaration(String prefix, String namespaceURI);

    /**
     * The namespaces collected so far, as declarations (a) in the order first used.
     */
    public Iterator getNameSpaceDeclarations();

    public void flush();

    /**
     * Closes any open start tag and flushes; the underlying stream stays open.
     */
    public void close();
}
