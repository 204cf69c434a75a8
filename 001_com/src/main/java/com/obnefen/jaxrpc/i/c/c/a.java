package com.obnefen.jaxrpc.i.c.c;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Turns names taken from a WSDL or schema into legal Java names. Characters that may not appear
 * in a Java identifier become '_', class names start upper case, method and parameter names lower
 * case, and a name that is a Java keyword gets a '_' added. The "[]" of an array class name is
 * kept.
 * <p>
 * The namespace argument of each method is the namespace the name was defined in; it is only used
 * where the name alone is missing.
 */
public class a {

    private static final Set KEYWORDS = new HashSet(Arrays.asList(new String[] {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class",
        "const", "continue", "default", "do", "double", "else", "enum", "extends", "false",
        "final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof",
        "int", "interface", "long", "native", "new", "null", "package", "private", "protected",
        "public", "return", "short", "static", "strictfp", "super", "switch", "synchronized",
        "this", "throw", "throws", "transient", "true", "try", "void", "volatile", "while" }));

    public a() {
    }

    /**
     * E.g. "purchase-order" gives "Purchase_order".
     */
    public String getJavaClassIdentifier(String namespaceURI, String name) {
        return upperFirst(toIdentifier(name, true));
    }

    /**
     * The class of an exception ends in "Exception", e.g. "InvalidSymbol" gives
     * "InvalidSymbolException", so it never clashes with a bean of the same schema type.
     */
    public String getJavaExceptionClass(String namespaceURI, String name) {
        String className = getJavaClassIdentifier(namespaceURI, name);
        if (!className.endsWith("Exception")) {
            className = className + "Exception";
        }
        return className;
    }

    public String getJavaEnumerationClass(String namespaceURI, String name) {
        return getJavaClassIdentifier(namespaceURI, name);
    }

    /**
     * A constructor carries the name of its class.
     */
    public String getJavaConstructorIdentifier(String namespaceURI, String name) {
        return getJavaClassIdentifier(namespaceURI, name);
    }

    /**
     * E.g. "GetQuote" gives "getQuote" and "return" gives "_return".
     */
    public String getJavaMethodIdentifier(String namespaceURI, String name) {
        return escapeKeyword(lowerFirst(toIdentifier(name, false)));
    }

    public String getJavaParameter(String namespaceURI, String name) {
        return getJavaMethodIdentifier(namespaceURI, name);
    }

    /**
     * Checks each part of a dotted package name; a part that is a keyword gets a trailing '_'.
     * Without a name the package is derived from the namespace, as in
     * getJavaPackageFromNamespace.
     */
    public String getJavaPackageIdentifier(String namespaceURI, String name) {
        if (name == null) {
            return getJavaPackageFromNamespace(namespaceURI);
        }
        StringBuffer sb = new StringBuffer();
        StringTokenizer st = new StringTokenizer(name, ".");
        while (st.hasMoreTokens()) {
            String part = toIdentifier(st.nextToken(), false);
            if (KEYWORDS.contains(part)) {
                part = part + "_";
            }
            if (sb.length() != 0) {
                sb.append('.');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Derives a package from a namespace URI: the scheme is dropped, the host is reversed without
     * a leading "www", and the path segments follow, all in lower case. E.g.
     * "http://www.example.com/stock/quote" gives "com.example.stock.quote" and "urn:acme:orders"
     * gives "acme.orders". A null or empty namespace gives the empty (default) package.
     */
    public String getJavaPackageFromNamespace(String namespaceURI) {
        if (namespaceURI == null || namespaceURI.length() == 0) {
            return "";
        }
        String rest = namespaceURI;
        StringBuffer sb = new StringBuffer();
        int scheme = rest.indexOf("://");
        if (scheme != -1) {
            rest = rest.substring(scheme + 3);
            int slash = rest.indexOf('/');
            String host = slash == -1 ? rest : rest.substring(0, slash);
            rest = slash == -1 ? "" : rest.substring(slash + 1);
            int colon = host.indexOf(':');
            if (colon != -1) {
                host = host.substring(0, colon);
            }
            String[] labels = host.split("\\.");
            for (int i = labels.length - 1; i >= 0; i--) {
                if (i == 0 && labels.length > 1 && "www".equalsIgnoreCase(labels[i])) {
                    continue;
                }
                appendPackagePart(sb, labels[i]);
            }
        } else if (rest.startsWith("urn:")) {
            rest = rest.substring(4);
        }
        StringTokenizer st = new StringTokenizer(rest, "/:");
        while (st.hasMoreTokens()) {
            String segment = st.nextToken();
            int dot = segment.lastIndexOf('.');
            if (!st.hasMoreTokens() && dot > 0) {
                // a trailing file name such as "quote.wsdl" loses its extension
                segment = segment.substring(0, dot);
            }
            appendPackagePart(sb, segment);
        }
        return sb.toString();
    }

    private void appendPackagePart(StringBuffer sb, String part) {
        if (part.length() == 0) {
            return;
        }
        part = toIdentifier(part.toLowerCase(), false);
        if (KEYWORDS.contains(part)) {
            part = part + "_";
        }
        if (sb.length() != 0) {
            sb.append('.');
        }
        sb.append(part);
    }

    private String toIdentifier(String name, boolean keepArrayBrackets) {
        if (name == null || name.length() == 0) {
            return "_";
        }
        StringBuffer sb = new StringBuffer(name.length() + 1);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isJavaIdentifierPart(c) || (keepArrayBrackets && (c == '[' || c == ']'))) {
                sb.append(c);
            } else {
                sb.append('_');
            }
        }
        if (!Character.isJavaIdentifierStart(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        return sb.toString();
    }

    private String upperFirst(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private String lowerFirst(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private String escapeKeyword(String s) {
        return KEYWORDS.contains(s) ? "_" + s : s;
    }
}
