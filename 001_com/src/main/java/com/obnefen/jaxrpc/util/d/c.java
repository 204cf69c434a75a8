package com.obnefen.jaxrpc.util.d;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM path helpers.
 */
public class c {

    private c() {
    }

    /**
     * Appends to buff a path that identifies the node in its document, e.g.
     * "/schema[1]/complexType[2]/sequence[1]". Every step counts the node among the siblings
     * with the same local name. The path starts at the nearest ancestor (or the node itself)
     * whose local name is stopName, or at the document element when there is none.
     */
    public static void calculateUniquePath(Node node, StringBuffer buff, String stopName) {
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        String name = localName(node);
        if (!name.equals(stopName)) {
            calculateUniquePath(node.getParentNode(), buff, stopName);
        }
        int index = 1;
        for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
            if (sibling.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(sibling))) {
                index++;
            }
        }
        buff.append('/').append(name).append('[').append(index).append(']');
    }

    private static String localName(Node node) {
        String name = node.getLocalName();
        if (name == null) {
            name = ((Element) node).getTagName();
            int colon = name.indexOf(':');
            if (colon != -1) {
                name = name.substring(colon + 1);
            }
        }
        return name;
    }
}
