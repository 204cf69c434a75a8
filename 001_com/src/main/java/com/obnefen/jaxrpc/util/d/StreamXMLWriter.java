/*
 * Writes markup to the encoded stream as calls arrive: startElement emits "<name" and leaves the
 * tag open, so attributes and namespace declarations must come before any text or child, which
 * closes it with ">". A stack of qualified names lets endElement write the matching end tag, or
 * "/>" when nothing came between. Prefixes are assigned and collected on first use, but xmlns
 * attributes appear only through writeNamespaceDeclaration.
 */
package com.obnefen.jaxrpc.util.d;

import com.obnefen.jaxrpc.a.RpcRuntimeException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * XML writer on an output stream. The well known SOAP namespaces get their customary prefixes
 * (SOAP-ENV, soapenc, xsd, xsi), others "ns1", "ns2", ... in the order first used, so two writers
 * that see the same namespaces agree on the prefixes. A write error is thrown as
 * RpcRuntimeException.
 */
public class StreamXMLWriter extends AbstractAttributeWriter {

    /**
     * Fixed prefixes for the SOAP and schema namespaces; these take no number from prefixCounter.
     */
    private static final Map WELL_KNOWN_PREFIXES = new HashMap();

    static {
        WELL_KNOWN_PREFIXES.put("http://schemas.xmlsoap.org/soap/envelope/", "SOAP-ENV");
        WELL_KNOWN_PREFIXES.put("http://schemas.xmlsoap.org/soap/encoding/", "soapenc");
        WELL_KNOWN_PREFIXES.put("http://www.w3.org/2001/XMLSchema", "xsd");
        WELL_KNOWN_PREFIXES.put("http://www.w3.org/2001/XMLSchema-instance", "xsi");
    }

    private final Writer out;

    /**
     * Namespace URI to its prefix for this writer; once set, a URI keeps its prefix.
     */
    private final Map uri2Prefix = new HashMap();

    private final List declarations = new ArrayList();

    private final LinkedList openElements = new LinkedList();

    private int prefixCounter = 1;

    /**
     * True while the last start tag still lacks its closing '>', so attributes may be added.
     */
    private boolean startTagOpen = false;

    public StreamXMLWriter(OutputStream stream, String encoding, boolean writeXMLDeclaration)
            throws UnsupportedEncodingException, IOException {
        this.out = new OutputStreamWriter(stream, encoding);
        if (writeXMLDeclaration) {
            // The declaration names the same encoding the writer uses, so they always match.
            out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
        }
    }

    public void startElement(String namespaceURI, String localName) {
        closeStartTag();
        String name = qualify(namespaceURI, localName);
        write("<" + name);
        openElements.addLast(name);
        startTagOpen = true;
    }

    public void endElement() {
        String name = (String) openElements.removeLast();
        // Nothing was written since startElement: e.g. starting and ending x in no namespace gives
        // "<x/>".
        if (startTagOpen) {
            write("/>");
            startTagOpen = false;
        } else {
            write("</" + name + ">");
        }
    }

    public void writeAttribute(String localName, String namespaceURI, String value) {
        if (!startTagOpen) {
            throw new IllegalStateException("No open start tag for attribute " + localName);
        }
        // Qualifying also collects the attribute's namespace; the value is escaped with '"' turned
        // into &quot;.
        write(" " + qualify(namespaceURI, localName) + "=\"" + escape(value, true) + "\"");
    }

    public void writeAttribute(String localName, String value) {
        writeAttribute(localName, "", value);
    }

    public void writeCData(String text) {
        closeStartTag();
        write(escape(text, false));
    }

    public String addNamespaceDeclaration(String namespaceURI) {
        if (namespaceURI == null || namespaceURI.length() == 0) {
            return "";
        }
        String prefix = (String) uri2Prefix.get(namespaceURI);
        if (prefix == null) {
            prefix = (String) WELL_KNOWN_PREFIXES.get(namespaceURI);
            if (prefix == null) {
                // E.g. the first unknown URI gets ns1 and the next ns2; the counter never restarts
                // within a writer.
                prefix = "ns" + prefixCounter++;
            }
            uri2Prefix.put(namespaceURI, prefix);
            declarations.add(new a(prefix, namespaceURI));
        }
        return prefix;
    }

    public void writeNamespaceDeclaration(String prefix, String namespaceURI) {
        if (!startTagOpen) {
            throw new IllegalStateException("No open start tag for namespace " + namespaceURI);
        }
        // A default namespace is written but not recorded, so elements in it still get a generated
        // prefix.
        if (prefix == null || prefix.length() == 0) {
            write(" xmlns=\"" + escape(namespaceURI, true) + "\"");
        } else {
            write(" xmlns:" + prefix + "=\"" + escape(namespaceURI, true) + "\"");
            // A URI that already has a prefix keeps it, so qualify goes on using the earlier one.
            if (!uri2Prefix.containsKey(namespaceURI)) {
                uri2Prefix.put(namespaceURI, prefix);
                declarations.add(new a(prefix, namespaceURI));
            }
        }
    }

    public Iterator getNameSpaceDeclarations() {
        return declarations.iterator();
    }

    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new RpcRuntimeException("Could not write XML", e);
        }
    }

    public void close() {
        // Open elements are not ended, and the stream is not closed.
        closeStartTag();
        flush();
    }

    private String qualify(String namespaceURI, String localName) {
        String prefix = addNamespaceDeclaration(namespaceURI);
        return prefix.length() == 0 ? localName : prefix + ":" + localName;
    }

    private void closeStartTag() {
        if (startTagOpen) {
            write(">");
            startTagOpen = false;
        }
    }

    private void write(String s) {
        try {
            out.write(s);
        } catch (IOException e) {
            throw new RpcRuntimeException("Could not write XML", e);
        }
    }

    /**
     * Escapes the markup characters; '"' only inside attributes, and '\r' as a character reference
     * so parsers do not turn it into a line feed.
     */
    private static String escape(String s, boolean inAttribute) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String rep = null;
            if (c == '<') {
                rep = "&lt;";
            } else if (c == '>') {
                rep = "&gt;";
            } else if (c == '&') {
                rep = "&amp;";
            } else if (c == '"' && inAttribute) {
                rep = "&quot;";
            } else if (c == '\r') {
                rep = "&#13;";
            }
            if (rep != null) {
                // The buffer is made on the first replacement, so text that needs none is returned
                // as the same string.
                if (sb == null) {
                    sb = new StringBuffer(s.substring(0, i));
                }
                sb.append(rep);
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? s : sb.toString();
    }
}
