/*
 * Emits Java source for a pageContext.include call with a page expression and a boolean flush
 * argument, optionally joining query parameters through JspHelper.mergeQueryString. generate first
 * calls getAttributes, which fills page and flush from the attribute map and logs any unknown key
 * or bad flush value. Param values may be a single String or a String array, and each entry
 * becomes one row of a String[][] literal. Unlike the forward case, no SkipPageException is
 * generated, so the page continues after the include.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

public class IncludeNode extends AbstractGenerator {
    Map attributes;
    Map taglibs;
    String page = null;
    /**
     * Stays "false" unless the attributes give exactly "true" or "false"; it is printed verbatim
     * as the boolean argument of the generated call.
     */
    String flush = "false"; // By default do not flush
    Map params;

    static Category log = Category.getInstance(IncludeNode.class.getName());

    //-----------------------------------------------------------------
    // Construction
    //-----------------------------------------------------------------

    public IncludeNode(IndentingPrintWriter parent, Map attributes, Map params,Map taglibs) {
        super(parent);
        this.attributes = attributes;
        this.params = params;
        this.taglibs=taglibs;
    }

    //-----------------------------------------------------------------
    // Code generation
    //-----------------------------------------------------------------

    public void generate(boolean useELValues) {
        // Must run first, because both branches below print page and flush.
        getAttributes(useELValues);

        // A null or empty params map takes the plain include branch.
        if ((params != null) && (params.size() > 0)) {
            print("pageContext.include(");
            print(page);
            // The generated page argument is page + '?' + the result of
            // JspHelper.mergeQueryString, given the request's parameter map and the array literal
            // printed below.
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

                // A single String becomes a one-element array so both shapes share the loop; any
                // other type fails the cast.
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

                // A trailing comma after each row is legal in a Java array initializer.
                println("}, ");
            }

            decr();
            // The flush literal follows the array argument, e.g. }), true); ends the generated
            // call.
            print("}), " + flush);
            println(");");
        } else {
            print("pageContext.include(");
            print(page);
            print(", " + flush);
            println(");");
        }
    }

    /**
     * Reads the "page" and "flush" attributes; any other attribute is logged as invalid.
     */
    private void getAttributes(boolean useELValues) {
        // Now retrieve attribute values
        String[] attrKeys = new String[attributes.size()];
        // Keys are copied into an array first, and each value is then looked up by key.
        attributes.keySet().toArray(attrKeys);

        for (int i = 0; i < attrKeys.length; ++i) {
            String value = (String)attributes.get(attrKeys[i]);

            // The page value becomes a Java expression through parseAttributeValue, using the same
            // EL flag that generate received.
            if (attrKeys[i].equals("page")) page = parseAttributeValue(value, useELValues, true, true, String.class, taglibs, null);
            else if (attrKeys[i].equals("flush")) {
                // Any other flush value, such as yes or an expression, is logged and the default
                // "false" is kept.
                if ("true".equals(value) || "false".equals(value)) flush = value;
                else log.error("Invalid value for attribute \"flush\" of jsp:include: " + value);
            } else log.error("Key: " + attrKeys[i] + " is invalid");
        }
    }

    /**
     * Builds a concatenation expression for a query string, ? before the first key and & before
     * later ones. For params {a=x, b=y} the result is "?a="+X+"&b="+Y, with X and Y the parsed
     * expressions.
     */
    private String getQueryString(boolean ignoreEL) {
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

                // A + is added only when another value or key follows, so the expression has no
                // trailing operator.
                if (iterator.hasNext() || (j < (values.length - 1))) {
                    buf.append("+");
                }
            }
        }

        return buf.toString();
    }
}
