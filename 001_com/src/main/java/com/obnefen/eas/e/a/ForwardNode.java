/*
 * Emits Java source for a page forward: a pageContext.forward call on the page expression,
 * optionally joined with query parameters through JspHelper.mergeQueryString, then a
 * SkipPageException throw so the rest of the generated page does not run. generate first calls
 * getAttributes, which fills page from the attribute map. Param values may be a single String or a
 * String array, and each entry becomes one row of a String[][] literal in the generated call.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

public class ForwardNode extends AbstractGenerator {
    Map attributes;
    Map taglibs;
    /**
     * Assigned only by getAttributes, from the result of parseAttributeValue; stays null when the
     * map has no page key.
     */
    String page = null;
    /**
     * Maps a parameter name to either a String or a String[] of values.
     */
    Map params;
    /**
     * EL flag used by getAttributes and getQueryString, whereas generate uses its own argument for
     * the param values.
     */
    boolean ignoreEL;

    static Category log = Category.getInstance(ForwardNode.class.getName());

    //-----------------------------------------------------------------
    // Construction
    //-----------------------------------------------------------------

    public ForwardNode(IndentingPrintWriter parent, Map attributes, Map params,Map taglibs) {
        super(parent);
        this.attributes = attributes;
        this.params = params;
        this.taglibs=taglibs;
    }

    //-----------------------------------------------------------------
    // Code generation
    //-----------------------------------------------------------------

    public void generate(boolean useELValues) {
        getAttributes();

        // A null or empty params map takes the plain forward branch.
        if ((params != null) && (params.size() > 0)) {
            print("pageContext.forward(");
            print(page);
            // The generated argument is page + '?' + the result of JspHelper.mergeQueryString,
            // given the request's parameter map and the array literal printed below.
            println("+ '?' + JspHelper.mergeQueryString(request.getParameterMap(), new String[][] {");
            incr();
            for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext();) {
                print("{");
                Map.Entry entry = (Map.Entry)iterator.next();
                print("\"");
                print((String)entry.getKey());
                print("\", ");

                String[] values;
                Object obj = entry.getValue();

                // A single String is wrapped as a one-element array so both shapes share the loop;
                // any other value type fails the cast with ClassCastException.
                if (obj instanceof String) {
                    values = new String[1];
                    values[0] = (String)obj;
                } else {
                    values = (String[])obj;
                }

                for (int i = 0; i < values.length; i++) {
                    String value = values[i];
                    print(parseAttributeValue(value, useELValues, true, true, String.class, taglibs, null));

                    if (i < (values.length - 1)) {
                        print(", ");
                    }
                }

                // Each row ends with a comma, which Java array initializers accept even after the
                // last row.
                println("}, ");
            }

            decr();
            println("}));");
        } else {
            println("pageContext.forward(" + page + ");");
        }

        // Wrapping the throw in if (true) keeps the generated code compilable when statements
        // follow, since javac rejects statements that follow a bare throw as unreachable.
        println("if (true) {");
        incr();
        println("throw new SkipPageException();");
        decr();
        println("}");
    }

    /**
     * Reads the "page" attribute; any other attribute is logged as invalid.
     */
    private void getAttributes() {
        // Now retrieve attribute values
        String[] attrKeys = new String[attributes.size()];
        // Keys are copied into an array first, and each value is then looked up by key.
        attributes.keySet().toArray(attrKeys);

        for (int i = 0; i < attrKeys.length; ++i) {
            String value = (String)attributes.get(attrKeys[i]);

            // Only the page key is used; every other key is logged and ignored.
            if (attrKeys[i].equals("page")) page = parseAttributeValue(value, ignoreEL, true, true, String.class, taglibs, null);
            else log.error("Key: " + attrKeys[i] + " is invalid");
        }
    }

    /**
     * Builds a string-concatenation expression for a query string: the first key gets ?, later
     * keys get &, and each value becomes a "key="+expr term joined by +. For params {a=x, b=y} the
     * result is "?a="+X+"&b="+Y, where X and Y are the parsed expressions.
     */
    private String getQueryString() {
        boolean first = true;
        StringBuffer buf = new StringBuffer();

        for (Iterator iterator = params.keySet().iterator(); iterator.hasNext();) {
            String key = (String)iterator.next();

            String[] values;
            Object obj = params.get(key);

            if (obj instanceof String) {
                values = new String[1];
                values[0] = (String)obj;
            } else {
                values = (String[])params.get(key);
            }

            String qestmarkOrAmp;

            if (first) {
                qestmarkOrAmp = "?";
                first = false;
            } else {
                qestmarkOrAmp = "&";
            }

            for (int j = 0; j < values.length; j++) {
                buf.append("\"");
                buf.append(qestmarkOrAmp);
                buf.append(key);
                buf.append("=\"+");

                String value = values[j];
                buf.append(parseAttributeValue(value, ignoreEL, true, true, String.class, taglibs, null));

                // A + is appended only when another value or key follows, so the expression never
                // ends in a dangling operator.
                if (iterator.hasNext() || (j < (values.length - 1))) {
                    buf.append("+");
                }
            }
        }

        return buf.toString();
    }
}
