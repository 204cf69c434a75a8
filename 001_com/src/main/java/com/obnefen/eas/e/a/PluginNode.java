/*
 * Emits Java source that writes a Java plug-in block: an OBJECT element with PARAM children, then
 * inside COMMENT an EMBED element carrying the same data as attributes, then the fallback
 * generators inside NOEMBED. The type, code and codebase attributes are mandatory, and
 * getAttribute throws ExpressionException when one is absent, before anything is printed. Most
 * optional attributes must be static text, while width, height and param values go through
 * parseAttributeValue and are spliced in as runtime expressions. generateFormatting runs once for
 * OBJECT and once for EMBED, and each parameter helper runs once for its own element.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

public class PluginNode extends AbstractGenerator {
    Map attributes;
    Map taglibs;
    Map params;
    /**
     * Generators emitted between the NOEMBED markers, in the order added.
     */
    ArrayList fallbackContents = new ArrayList();
    /**
     * Sentinel that getAttribute compares by reference, so only this constant, not an equal
     * string, marks an attribute as required.
     */
    static final String MANDATORY = "_mandatory_attribute";

    static Category log = Category.getInstance(PluginNode.class.getName());
    /**
     * Names of attributes the tag accepts, filled once at class load by the static block.
     */
    static Set validAttributes = new HashSet();

    static {
      validAttributes.add("type");
      validAttributes.add("code");
      validAttributes.add("codebase");
      validAttributes.add("align");
      validAttributes.add("archive");
      validAttributes.add("height");
      validAttributes.add("hspace");
      validAttributes.add("jreversion");
      validAttributes.add("name");
      validAttributes.add("vspace");
      validAttributes.add("title");
      validAttributes.add("width");
      validAttributes.add("nspluginurl");
      validAttributes.add("iepluginurl");
      validAttributes.add("mayscript");
    }
    //-----------------------------------------------------------------
    // Construction
    //-----------------------------------------------------------------

    public PluginNode(IndentingPrintWriter parent, Map attributes, Map params, Map taglibs) {
        super(parent);
        this.attributes = attributes;
        this.params = params;
        this.taglibs = taglibs;
    }

    //-----------------------------------------------------------------
    // b Interface Implementation
    //-----------------------------------------------------------------

    public void generate(boolean useELValues) {
        // First get the mandatory attributes (this also validates that we have
        // valid non-defaulted attributes)
        String type = getAttribute("type", MANDATORY, false);
        // Each MANDATORY lookup throws when the attribute is absent, so an incomplete tag produces
        // no output.
        String code = getAttribute("code", MANDATORY, false);
        String codebase = getAttribute("codebase", MANDATORY, false);

        // Opens a block in the generated code around the whole plugin output.
        println("{");
        incr();

        // The string literal opened here stays open through the class id, name, formatting and
        // codebase prints and is closed at the end of the codebase line.
        print("out.println(\"<OBJECT classid=\\\"");

        // getIEClassId supplies the fixed class id; a subclass can override it.
        print(getIEClassId() + "\\\"");

        String name = getAttribute("name", null, false);

        if (name != null) {
            print("\\\" name=\\\"");
            print(name);
            print("\\\"");
        }

        generateFormatting(useELValues);

        print(" codebase=\\\"");
        // The getIEPluginUrl default is used when iepluginurl is absent or is a runtime
        // expression.
        print(getAttribute("iepluginurl", getIEPluginUrl(), false));
        println("\\\">\");");

        print("out.println(\"<PARAM name=\\\"java_code\\\"");
        println(" value=\\\"" + code + "\\\">\");");

        print("out.println(\"<PARAM name=\\\"java_codebase\\\"");
        println(" value=\\\"" + codebase + "\\\">\");");

        String archive = getAttribute("archive", null, false);

        if (archive != null) {
            print("out.println (\"<PARAM name=\\\"java_archive\\\"");
            println(" value=\\\"" + archive + "\\\">\");");
        }

        // Note: EL is not allowed here
        print("out.println (\"<PARAM name=\\\"type\\\" value=\\\"");

        // An unknown type is only logged; the MIME prefix is then left out and generation
        // continues.
        if (type.equals("applet")) {
            print("application/x-java-applet;");
        } else if (type.equals("bean")) {
            print("application/x-java-bean;");
        } else {
            log.error("Type: " + type + " is invalid");
        }

        // Defaults to 1.2, so both the OBJECT type PARAM and the EMBED type carry a version.
        String jreversion = getAttribute("jreversion", "1.2", false);
        print("version=" + jreversion);

        println("\\\">\");");

        // Each param becomes its own PARAM line inside the OBJECT element.
        generateIEParameters(useELValues);

        println("out.println (\"<COMMENT>\");");

        // This string literal stays open while the EMBED attributes are appended, and the println
        // after the parameters closes it.
        print("out.print(\"<EMBED type=\\\"");

        if (type.equals("applet")) {
            print("application/x-java-applet;");
        } else if (type.equals("bean")) {
            print("application/x-java-bean;");
        } else {
            log.error("Type: " + type + " is invalid");
        }

        if (jreversion != null) print("version=" + jreversion);

        if (name != null) {
            print("\\\" name=\\\"");
            print(name);
            print("\\\"");
        }

        // The same width, height, hspace, vspace and align values are emitted again, this time for
        // EMBED.
        generateFormatting(useELValues);

        print("pluginspage=\\\"");
        print(getAttribute("nspluginurl", getNSPluginUrl(), false));
        print("\\\" ");

        print("java_code=\\\"" + code + "\\\" ");

        if (codebase != null) {
            print("java_codebase=\\\"" + codebase + "\\\" ");
        }

        if (archive != null) {
            print("java_archive=\\\"" + archive + "\\\" ");
        }

        // Params are written into the EMBED tag as key="value" attributes, not as separate
        // elements.
        generateNSParameters(useELValues);

        println("\");");
        println("out.println (\">\");");
        println("out.println (\"<NOEMBED>\");");

        // Fallback generators write their own statements between the NOEMBED markers.
        for (Iterator iterator = fallbackContents.iterator(); iterator.hasNext();) {
            Generator componentNode = (Generator)iterator.next();
            componentNode.generate(useELValues);
        }

        println("out.println (\"</NOEMBED></EMBED>\");");
        println("out.println (\"</COMMENT>\");");
        println("out.println (\"</OBJECT>\");");

        decr();
        println("}");
    }

    //-----------------------------------------------------------------
    // Internal utilities
    //-----------------------------------------------------------------

    /**
     * This method can be called to add fallback componentNodes for this tag
     */
    public void addContent(Generator componentNode) {
        fallbackContents.add(componentNode);
    }

    /**
     * Helper method to return the specified attribute.
     * <p>
     * The method will log an error and throw an exception of the attribute is
     * a mandatory one that is missing.
     */
    protected String getAttribute(String attribute, String defaultValue, boolean canBeDynamic) {
        // Example: with canBeDynamic true, width ${w} is returned unchanged; with canBeDynamic
        // false, hspace <%= h %> is logged and the default is returned instead.
        String attrValue = (String)attributes.get(attribute);

        if (attrValue == null) {
            // Identity comparison: only the MANDATORY constant triggers the exception.
            if (defaultValue == MANDATORY) {
                log.error("Attribute \"" + attribute + "\" must be specified for jsp:plugin");

                throw new com.obnefen.eas.e.ExpressionException();
            }

            return defaultValue;
        } else if (!canBeDynamic && (attrValue.startsWith("${") || attrValue.startsWith("<%"))) {
            log.error("jsp:plugin attribute \"" + attribute + "\" does not accept runtime expression values");

            return defaultValue;
        } else {
            return attrValue;
        }
    }

    /**
     * Helper method to generate the formatting arguments (width, height, hspace,
     * vspace and align) that are common to both the IE and Navigator statements
     */
    protected void generateFormatting(boolean useELValues) {
        // Width and height may be runtime expressions, so their parsed expressions are
        // concatenated into the generated literal; width ${w} becomes  width=\"" + <expr> + "\" in
        // the output source.
        String widthStaticValue = null;
        String heightStaticValue = null;

{
        String width = getAttribute("width", null, true);

        if (width != null) {
            widthStaticValue = parseAttributeValue(width, useELValues, true, true, String.class, taglibs, null);
        }

}

{            String height = getAttribute("height", null, true);

        if (height != null) {
            heightStaticValue = parseAttributeValue(height, useELValues, true, true, String.class, taglibs, null);
        }
}
        // These accept only static text; a runtime expression yields null and the attribute is
        // skipped.
        String hspace = getAttribute("hspace", null, false);
        String vspace = getAttribute("vspace", null, false);
        String align = getAttribute("align", null, false);

        if (widthStaticValue != null) print(" width=\\\"\" + " + widthStaticValue + " + \"\\\"");

        if (heightStaticValue != null) print(" height=\\\"\" + " + heightStaticValue + " + \"\\\"");

        if (hspace != null) print(" hspace=\\\"" + hspace + "\\\"");

        if (vspace != null) print(" vspace=\\\"" + vspace + "\\\"");

        if (align != null) print(" align=\\\"" + align + "\\\"");
    }

    /**
     * Returns true only for a non-null value not starting with ${ or <%; otherwise it logs the
     * value and returns false.
     */
    boolean isValidStaticAttribute(String attrValue) {
      if ((attrValue != null) && !attrValue.startsWith("${") && !attrValue.startsWith("<%")) {
        return true;
      } else {
        log.error("jsp:plugin attribute \"" + attrValue + "\" does not accept runtime expression values");

        return false;
      }
    }

    /**
     * Helper method to generate the various params componentNodes for the Internet
     * Explorer statement
     */
    protected void generateIEParameters(boolean useELValues) {
        String paramKey = null;
        String paramValue = null;

        if (params != null) {
            for (Iterator iterator = params.keySet().iterator(); iterator.hasNext();) {
                String key = (String)iterator.next();
                // Values are cast to String here, so a String[] value fails the cast, unlike in
                // the forward and include nodes.
                String value = (String)params.get(key);

                // Each value goes through parseAttributeValue and is concatenated into the PARAM
                // line as an expression.
                String paramValueStaticValue = parseAttributeValue(value, useELValues, true, true, String.class, taglibs, null);

                print("out.println(\"<PARAM name=\\\"");

                // The keys object and type are renamed, ignoring case, to java_object and
                // java_type; other keys pass through unchanged.
                if (key.equalsIgnoreCase("object")) print("java_object");
                else if (key.equalsIgnoreCase("type")) print("java_type");
                else print(key);

                println("\\\" value=\\\"\" + " + paramValueStaticValue + " + \"\\\">\");");
            }
        }
    }

    /**
     * Helper method to generate the various params componentNodes for the Navigator
     * statement
     */
    protected void generateNSParameters(boolean useELValues) {
        String paramKey = null;
        String paramValue = null;

        // Now write the parameters
        if (params != null) {
            for (Iterator iterator = params.keySet().iterator(); iterator.hasNext();) {
                String key = (String)iterator.next();
                // Values must be Strings here as well; each is parsed like in
                // generateIEParameters.
                String value = (String)params.get(key);

                String paramValueStaticValue = parseAttributeValue(value, useELValues, true, true, String.class, taglibs, null);

                // Keys are written verbatim as EMBED attribute names, without the java_ renaming
                // used for OBJECT.
                print(key);
                print("=\\\"\" + " + paramValueStaticValue + " + \"\\\" ");
            }
        }
    }

    /**
     * Returns a fixed class id string; getIEPluginUrl and getNSPluginUrl likewise return fixed
     * defaults for their URL attributes.
     */
    protected String getIEClassId() {
        return "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93";
    }

    protected String getIEPluginUrl() {
        return "http://java.sun.com/products/plugin/1.2.2/jinstall-1_2_2-win.cab#Version=1,2,2,0";
    }

    protected String getNSPluginUrl() {
        return "http://java.sun.com/products/plugin/";
    }
}
